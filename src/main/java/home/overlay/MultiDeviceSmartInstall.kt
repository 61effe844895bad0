/*
 * Groups the contract between the multi-device card and HomeState, which implements the presenter
 * side. The card reads the chosen device, subscribes to the device list and reports the user's
 * pick.
 */
package home.overlay

import card.CardViewBase
import device.DeviceInstance

/**
 * The multi-device smart install card: the state that feeds it devices, and the card.
 */
interface MultiDeviceSmartInstall {
    interface MultiDeviceSmartInstallPresenter : CardViewBase {
        /** The device the card is about, if one is chosen already. */
        fun getDevice(): DeviceInstance?

        /** observer gets the allowed devices now and after each change. */
        fun observeDevices(observer: (MutableList<DeviceInstance>) -> Unit)

        fun selectDevice(device: DeviceInstance)
    }

    interface MultiDeviceSmartInstallContract
}
