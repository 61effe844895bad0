/*
 * Starts home flows on Android, and CAST is the only type it acts on. startFlow requires an active
 * SDK and an Activity context, then hands off to startCastFlow. startCastFlow refuses when a
 * device is connected or connecting. Otherwise it writes the flow state into the shared card
 * workflow state, optionally preselects a registry device for SELECT_DEVICE, and then starts the
 * workflow with the Activity.
 */
package home

import android.app.Activity

import device.DeviceInstance
import ui.CardManager
import registry.ScreenDeviceRegistry
import selection.DeviceSelection
import connection.ConnectionInfo
import connection.CardFactory

import tv.belsario.api.BelsarioContext
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.flows.HomeFlowOptions
import tv.belsario.homeos.flows.HomeFlowState
import tv.belsario.homeos.flows.HomeFlowType
import tv.belsario.homeos.flows.HomeFlows
import tv.belsario.utils.Logger

class HomeFlowsAndroidImpl : HomeFlows() {

    companion object {
        private const val TAG = "HomeFlowsAndroidImpl"
    }

    override fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions) {
        // When the SDK is inactive, the call does nothing beyond this log line.
        if (!BelsarioContext.getInstance().isActive()) {
            Logger.i(TAG, "startFlow invoked while SDK was inactive")
            return
        }

        // The safe cast gives null for any non-Activity context, such as an application context,
        // and the flow then stops.
        val activity = options.context as? Activity
        if (activity == null) {
            Logger.e(TAG, "VZBSDK: startFlow - must have valid Activity context")
            return
        }

        // Every other flow type is ignored without logging.
        when (type) {
            HomeFlowType.CAST -> startCastFlow(activity, state, options)
            else -> {}
        }
    }

    fun startCastFlow(
        activity: Activity,
        state: HomeFlowState,
        options: HomeFlowOptions
    ) {
        // A connection still in progress counts as casting, so a second flow cannot start partway
        // through connecting.
        val isCasting =
            CardFactory.getInstance().getConnectedDevice() != null || CardFactory.getInstance().isConnecting()
        if (isCasting) {
            Logger.e(TAG, "VZBSDK: selectDevice - device is already selected.")
        } else {
            val cardWorkflow = CardManager.getInstance().getCardWorkflow()
            // The flow state and any preselected device must be written into this shared state
            // before cardWorkflow.start reads it.
            val workflowState = cardWorkflow.workflowState

            // Set Flow State
            workflowState.setFlowState(state)

            // Select Device if state is SELECT_DEVICE
            val device =
                if (state == HomeFlowState.SELECT_DEVICE) findDevice(options.device)
                else null

            // Set Device (if present)
            device?.let {
                // Runs only when SELECT_DEVICE found a matching id. The device is set before
                // cardWorkflow.start, so the workflow opens with it already chosen.
                workflowState.getDeviceSelection().let { deviceSelection ->
                    deviceSelection.setSelectionType(DeviceSelection.SelectionType.SpecificDeviceInstance, false)
                    deviceSelection.setSelectedDevice(it)
                    // isCasting was false, so nothing is connected here, and the status sent
                    // alongside the new selection is DISCONNECTED.
                    CardFactory.getInstance().updateState(ConnectionInfo.Status.DISCONNECTED, null)
                }
            }

            cardWorkflow.start(activity)
        }
    }

    /**
     * Matching is by deviceId within the allowed list only. A null device or an id with no match
     * returns null, and the cast flow then starts with nothing preselected.
     */
    private fun findDevice(device: HomeDevice?): DeviceInstance? {
        return device?.let {
            ScreenDeviceRegistry.getInstance().allowedDeviceList
                .find { s -> s.deviceId == device.deviceId }
        }
    }
}
