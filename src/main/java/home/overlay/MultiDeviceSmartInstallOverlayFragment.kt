/*
 * Overlay card that lists devices for a smart install step and sends the user's choice to the
 * presenter. The presenter pushes device lists through observeDevices. updateDevices always stores
 * the newest list but redraws the header and list only for the first list or while sheetState is 3
 * or 4. onSheetStateChanged redraws the stored list once the sheet reaches 3 or 4. Taps go to
 * presenter.selectDevice and are logged with the stored devices for analytics.
 */
package home.overlay

import android.os.Bundle
import android.view.View
import android.widget.TextView

import analytics.AnalyticsTracker
import overlay.OverlayCardFragment
import config.CastConfig
import device.DeviceInstance
import formatting.CardTextFormatter

import tv.belsario.R
import tv.belsario.ui.presentations.views.DeviceListView
import tv.belsario.ui.presentations.views.MultiDeviceSmartInstallView
import tv.belsario.utils.Logger

class MultiDeviceSmartInstallOverlayFragment :
    OverlayCardFragment<MultiDeviceSmartInstall.MultiDeviceSmartInstallPresenter>(),
    MultiDeviceSmartInstall.MultiDeviceSmartInstallContract {

    companion object {
        private const val TAG = "MultiDeviceSmartInstallCardOverlayFragment"
    }

    private var smartInstallView: MultiDeviceSmartInstallView? = null
    /**
     * Holds the newest list from the presenter even when it has not been drawn yet, and analytics
     * reports this list.
     */
    private var devices: List<DeviceInstance> = emptyList()

    // Updated devices are shown right away only while this is 3 or 4
    private var sheetState = 5

    private val deviceClickListener = DeviceListView.OnDeviceClickListener { deviceInstance ->
        handleDeviceSelected(deviceInstance)
    }

    private fun updateDevices(devices: MutableList<DeviceInstance>) {
        // The first list is always drawn because devices starts empty. A later list arriving while
        // sheetState is 5 is only stored until the state moves to 3 or 4. An empty first list
        // leaves devices empty, so the next list is drawn as well.
        if (this.devices.isEmpty() || sheetState == 3
            || sheetState == 4
        ) {
            showDevices(devices)
        }
        // This is assigned after the draw check so that isEmpty tests the previous list, not the
        // incoming one.
        this.devices = devices
    }

    private fun handleDeviceSelected(deviceInstance: DeviceInstance) {
        onDeviceChosen(deviceInstance)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no presenter, analytics is given an empty device list.
        getPresenter()?.let { AnalyticsTracker.setCardDevices(listOf(it.getDevice())) }
            ?: AnalyticsTracker.setCardDevices(listOf())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        inflateInContainer(R.layout.vzb_fragment_multi_device_smart_install)
        smartInstallView = view.findViewById(R.id.vzb_multi_device_smart_install_view)

        if (!isSheet) {
            // A non-sheet card sets state 3 up front, so each list the presenter pushes is drawn
            // immediately.
            sheetState = 3
        }

        // Binding happens after smartInstallView is found, so the click listener attaches to it
        // and any list delivered right away can be drawn.
        bindDeviceListeners()
    }

    override fun getCardName(): String =
        "MULTI_DEVICE_SMART_INSTALL_OVERLAY_CARD"

    override fun trackUserAction(userAction: String) {
        AnalyticsTracker.logUserAction(getCardName(), userAction, devices)
    }

    override fun onSheetStateChanged(state: Int) {
        sheetState = state
        if (state == 3 || state == 4) {
            // The stored list is redrawn as is, and no new data is requested.
            showDevices(devices.toMutableList())
        }
    }

    private fun updateHeader(devices: MutableList<DeviceInstance>) {
        val castConfig = CastConfig.getInstance()
        val onlyOneDeviceOnTheList = devices.size == 1

        // get title and description
        val titleAndDesc: Pair<Any, Any> = if (onlyOneDeviceOnTheList) {
            val device = devices[0]
            val platform = device.mPlatform

            val pair = if (platform != null && platform.isAppInstalled()) {
                Pair(castConfig.getAppInstalledTitle(), castConfig.getAppInstalledSubtitle())
            } else if (platform != null) {
                Pair(castConfig.getAppNotInstalledTitle(), castConfig.getAppNotInstalledSubtitle())
            } else {
                Pair(castConfig.getDefaultTitle().toString(), castConfig.getDefaultSubtitle())
            }
            // With a context, both texts are formatted against the device. Without one, the
            // unformatted pair is used.
            context?.let { ctx ->
                val formatter = CardTextFormatter(ctx)
                Pair(
                    formatter.format(pair.first as String, device),
                    formatter.format(pair.second.toString(), device)
                )
            } ?: Pair(pair.first, pair.second)
        } else {
            Pair(castConfig.getDefaultTitle().toString(), castConfig.getDefaultSubtitle())
        }

        // update header view
        val title = titleAndDesc.first as String
        val description = titleAndDesc.second as CharSequence

        smartInstallView?.headerStackView?.apply {
            titleTextView.text = title
            // The SPANNABLE buffer type lets the subtitle keep any spans produced by the
            // formatter.
            subTitleTextView.setText(description, TextView.BufferType.SPANNABLE)
        }
    }

    private fun bindDeviceListeners() {
        smartInstallView?.deviceListView?.setOnDeviceClickListener(deviceClickListener)

        getPresenter()?.observeDevices { list ->
            updateDevices(list)
        }
    }

    private fun onDeviceChosen(deviceInstance: DeviceInstance) {
        getPresenter()?.selectDevice(deviceInstance)
        trackUserAction("USER_SELECTED_DEVICE")
    }

    private fun showDevices(devices: MutableList<DeviceInstance>) {
        Logger.v(TAG, "Received updated devices, list = $devices")
        // Before the view is found, or if it is missing, nothing is drawn, although updateDevices
        // still stores the list.
        if (smartInstallView != null) {
            this.updateHeader(devices)
            smartInstallView?.deviceListView?.setDevices(devices)
        }
    }
}
