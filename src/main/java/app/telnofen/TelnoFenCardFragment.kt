/*
 * Shows the guided app install overlay card: it logs a shown event on creation, and once its view
 * exists it inflates the layout, shows a remote-control image, binds instructions and wires the OK
 * button. The device comes from getPresenter(). CastConfig supplies both the image URL and the
 * instructions, keyed by the device type's mConfigName, or by an empty key when no device is
 * known. OK forwards to the presenter's onConfirm and then records a user action.
 */
package app.telnofen

import analytics.AnalyticsTracker
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.TextView
import config.CastConfig
import device.DeviceInstance
import icons.BitmapLoader
import java.net.URL
import overlay.OverlayCardFragment
import tv.belsario.R
import tv.belsario.metrics.MetricsEvent
import tv.belsario.ui.presentations.views.ActionControlsView
import tv.belsario.ui.presentations.views.GuidedInstructionsView
import tv.belsario.ui.presentations.views.BelsarioImageView
import tv.belsario.ui.presentations.views.BelsarioLoadingSpinner
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.Logger
import tv.belsario.utils.BelsarioError

/**
 * Guided App Install card fragment
 */
internal class TelnoFenCardFragment :
    OverlayCardFragment<GuidedCardPresenter.GuidedCardView>(), GuidedCardPresenter.GuidedCardPresenterFactory {

    companion object {
        const val TAG = "TelnoFenCardFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment creation, so a fragment re-created by the system logs the shown
        // event again.
        AnalyticsTracker.logEvent(MetricsEvent.GUIDED_APP_INSTALL_CARD_SHOWN, 0L, 0L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must precede the findViewById lookups below, which expect the layout's ids to already be
        // in the view hierarchy.
        inflateInContainer(R.layout.vzb_fragment_guided_app_install)

        // A null presenter or device leaves deviceInstance null, which makes both CastConfig
        // lookups use an empty config name.
        val guidedCardView = getPresenter()
        val deviceInstance = guidedCardView?.getDeviceInstance()

        // Load this device's remote image
        val loadingSpinner = view.findViewById<BelsarioLoadingSpinner>(R.id.vzb_guided_app_install_spinner)
        val remoteImageView = view.findViewById<BelsarioImageView>(R.id.vzb_guided_app_install_remote_image_view)

        val remoteImageUrl = resolveRemoteImageUrl(deviceInstance)

        var imageResId = ""
        if (remoteImageUrl.isNotEmpty()) {
            // Keeps the file name without directory or extension: a path /img/tv-roku-remote.png
            // gives tv-roku-remote. A non-empty string that is not a valid URL makes URL throw
            // MalformedURLException, which is not caught here.
            imageResId = URL(remoteImageUrl).path
                .substringAfterLast("/")
                .substringBeforeLast(".")
        }

        // Names ending in roku-remote use the bundled drawable instead of downloading; any other
        // name, including the empty one, goes to loadRemoteImage with the URL unchanged.
        if (imageResId.endsWith("roku-remote")) {
            showLocalImage(loadingSpinner, remoteImageView, R.drawable.vzb_roku_remote)
        } else {
            loadRemoteImage(loadingSpinner, remoteImageView, remoteImageUrl)
        }

        // Load instructions
        val guidedInstructionsView =
            view.findViewById<GuidedInstructionsView>(R.id.vzb_guided_app_install_guided_instructions_view)
        bindInstructions(deviceInstance, guidedInstructionsView)

        // Load OK button
        val actionControlsView = view.findViewById<ActionControlsView>(R.id.vzb_guided_app_install_action_controls_view)
        actionControlsView.setLayoutOption(0)
        (actionControlsView.confirmActionButton as TextView).text = CastConfig.getInstance().getOkButtonLabel()

        actionControlsView.confirmActionButton.setOnClickListener { v ->
            onOkClicked(v)
        }
    }

    override fun getCardName(): String = "GUIDED_APP_INSTALL_OVERLAY_CARD"

    private fun resolveRemoteImageUrl(device: DeviceInstance?): String {
        return CastConfig.getInstance()
            .getRemoteImageUrl(device?.deviceType?.mConfigName ?: "")
    }

    private fun loadRemoteImage(
        loadingContainer: BelsarioLoadingSpinner,
        remoteImage: BelsarioImageView,
        remoteImageUri: String
    ) {
        remoteImage.loadImage(remoteImageUri, ImageLoadCallback(remoteImage, loadingContainer))
    }

    private fun showLocalImage(
        loadingContainer: BelsarioLoadingSpinner,
        remoteImage: BelsarioImageView,
        imageRes: Int
    ) {
        // The spinner is hidden even when no bitmap is returned, and the image view then keeps its
        // previous content.
        val imageBitmap = BitmapLoader.loadBitmap(context, imageRes)
        if (imageBitmap != null) {
            remoteImage.setImageBitmap(imageBitmap)
        }
        loadingContainer.visibility = View.GONE
    }

    private fun bindInstructions(
        device: DeviceInstance?,
        guidedInstructionsView: GuidedInstructionsView
    ) {
        val cardGuiConfig = CastConfig.getInstance()
            .getCardGuidedInstructions(device?.deviceType?.mConfigName ?: "")

        guidedInstructionsView.setInstructions(device, cardGuiConfig)
    }

    /**
     * Holds the two views so the asynchronous result can update them; on success the bitmap
     * replaces the image and the spinner is hidden.
     */
    class ImageLoadCallback(
        private val remoteImage: BelsarioImageView,
        private val loadingContainer: BelsarioLoadingSpinner
    ) : ICommandCallback<Bitmap> {

        override fun onSuccess(bitmap: Bitmap) {
            remoteImage.setImageBitmap(bitmap)
            loadingContainer.visibility = View.GONE
        }

        override fun onFailure(error: BelsarioError?) {
            // Failure only logs at verbose level, so the spinner stays visible and the image view
            // stays unchanged.
            Logger.v(
                TAG,
                "Error loading the image, error = " + (error ?: "unknown")
            )
        }
    }

    // Buttons

    private fun onOkClicked(v: View) {
        // The presenter is told first, and the tap is tracked even when getPresenter() returns
        // null.
        getPresenter()?.onConfirm()
        trackUserAction("USER_TAPPED_ON_OK")
    }

}
