/*
 * Card state that shows a guided card for the device selected in CardFactory. start() runs the
 * parent start, captures that device, then creates a dispatcher through CardManager. Confirming
 * finishes the card. Dismissing clears the factory's selection, then hands off to the parent.
 */
package card

import androidx.fragment.app.Fragment
import connection.CardFactory
import ui.CardManager
import device.DeviceInstance
import app.telnofen.GuidedCardPresenter.GuidedCardView
import state.CardState
import state.StateManager
import tv.belsario.utils.Logger

class CastCardController constructor(parentStateManager: StateManager) :
    CardState(parentStateManager), GuidedCardView {

    private var cardModel: DeviceInstance? = null

    override fun registerDispatcher(): Boolean {
        if (!super.registerDispatcher()) return false
        dispatcher = CardManager.getInstance().createDispatcher(this)
        return true
    }

    override fun start(): Boolean {
        if (!super.start()) return false
        // The device is read only here, so getDeviceInstance returns null until start succeeds.
        cardModel = CardFactory.getInstance().selectedDevice
        registerDispatcher()
        return true
    }

    override fun getDeviceInstance(): DeviceInstance? {
        return cardModel
    }

    override fun onConfirm() {
        Logger.d(logTag, "userDidTapOkButton")
        onFinish()
    }

    override fun cardWasDismissed(fragment: Fragment?) {
        CardFactory.getInstance().reset()
        super.cardWasDismissed(fragment)
    }

}
