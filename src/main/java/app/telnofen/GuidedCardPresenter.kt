/*
 * Groups the guided install card's view contract, which confirms and supplies the device, with a
 * presenter type bound to that view.
 */
package app.telnofen

import card.CardPresenterBase
import card.CardViewBase
import device.DeviceInstance

/**
 * Guided App Install card presenter APIs
 */
internal interface GuidedCardPresenter {
    interface GuidedCardView : CardViewBase {
        fun onConfirm()

        fun getDeviceInstance(): DeviceInstance?
    }

    interface GuidedCardPresenterFactory : CardPresenterBase<GuidedCardView>
}
