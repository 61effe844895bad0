/*
 * Connects to a device or shows the device list card. An existing connection finishes the state at
 * once. A device already chosen or auto-selected is connected to without showing a card. Otherwise
 * the card is shown, and the user's pick comes back through selectDevice. The card subscribes
 * through observeDevices, and each device cache broadcast pushes the fresh allowed list to every
 * subscriber.
 */
package home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import connection.CardFactory
import connection.ConnectionInfo
import device.DeviceInstance
import home.overlay.MultiDeviceSmartInstall
import registry.ScreenDeviceRegistry
import selection.DeviceSelection
import state.CardState
import state.StateManager
import ui.CardManager

/**
 * The device choice: a device already connected, the one the flow selected, the auto-selected one
 * or else the user's pick on the device list card. The chosen device is connected to, and the
 * state finishes.
 */
class HomeState(parent: StateManager) : CardState(parent), MultiDeviceSmartInstall.MultiDeviceSmartInstallPresenter {
    /**
     * Card callbacks. Each gets the allowed device list when it subscribes and again on every
     * cache change, and none is ever removed here.
     */
    private val observers = mutableListOf<(MutableList<DeviceInstance>) -> Unit>()

    override fun start(): Boolean {
        if (!super.start()) return false
        if (CardFactory.getInstance().status == ConnectionInfo.Status.CONNECTED) {
            onFinish()
            return true
        }
        val workflowState = CardManager.getWorkflowManager().activeState
        // An explicit selection wins over the auto-selected device.
        val device = workflowState?.deviceSelection?.selectedDevice
            ?: workflowState?.autoSelection?.autoSelectedDevice
        if (device != null) selectDevice(device) else present()
        return true
    }

    override fun present(): Boolean {
        if (!super.present()) return false
        // The card that is shown is kept as this state's presenter.
        presenter = CardManager.getOverlay().showCard(this)
        return true
    }

    override fun registerReceivers() {
        super.registerReceivers()
        registerLocalReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The list is read once per broadcast and handed to every observer.
                val devices = ScreenDeviceRegistry.getInstance().allowedDeviceList
                observers.forEach { it(devices) }
            }
        }, IntentFilter(ScreenDeviceRegistry.ACTION_DEVICE_CACHE_CHANGED))
    }

    override fun getDevice(): DeviceInstance? =
        CardManager.getWorkflowManager().activeState?.deviceSelection?.selectedDevice

    override fun observeDevices(observer: (MutableList<DeviceInstance>) -> Unit) {
        observers.add(observer)
        // Called straight away so the card has a list before any broadcast arrives.
        observer(ScreenDeviceRegistry.getInstance().allowedDeviceList)
    }

    override fun selectDevice(device: DeviceInstance) {
        CardManager.getWorkflowManager().activeState?.deviceSelection?.apply {
            // The choice is recorded in the workflow's device selection, which getDevice reads
            // back.
            setSelectionType(DeviceSelection.SelectionType.SpecificDeviceInstance, true)
            setSelectedDevice(device)
        }
        CardFactory.getInstance().connect(device)
        // Finishes while the connection is still in progress; connect only starts it.
        onFinish()
    }
}
