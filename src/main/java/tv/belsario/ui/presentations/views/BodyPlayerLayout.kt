/*
 * Stacks a thumbnail, a VideoPositionLayout and a VideoControlsLayout vertically and acts as one
 * front for them. Each listener setter goes straight to the child that owns the control. Each
 * status message goes to three places: the position bar, the controls and the thumbnail loader.
 * The loader is created here and bound to the image view in the constructor, so setImageUrl can be
 * called at any time after construction.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import device.DeviceInstance
import imageloader.ThumbnailLoader
import tv.belsario.sync.message.VideoStatusMessage

/**
 * Middle of the player: the thumbnail, loaded by its own ThumbnailLoader, then the position bar
 * and the control buttons.
 */
class BodyPlayerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val imageView = ImageView(context)
    val positionLayout = VideoPositionLayout(context)
    val controlsLayout = VideoControlsLayout(context)
    val thumbnailLoader = ThumbnailLoader(context)

    init {
        orientation = VERTICAL
        imageView.adjustViewBounds = true
        // The loader is bound here, before anything can call setImageUrl, so it already has this
        // view as its target at the first load.
        thumbnailLoader.target = imageView
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(positionLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(controlsLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnVideoControlButtonClickListener(l: VideoControlsLayout.OnVideoControlButtonClickListener?) {
        controlsLayout.setOnVideoControlButtonClickListener(l)
    }

    fun setOnVideoPositionChangeListener(l: VideoPositionLayout.OnVideoPositionChangeListener?) {
        positionLayout.setOnVideoPositionChangeListener(l)
    }

    fun setDevice(device: DeviceInstance?) {
        // A null device clears the description.
        imageView.contentDescription = device?.friendlyName
    }

    fun setImageUrl(url: String?) {
        thumbnailLoader.load(url)
    }

    fun updateStatus(message: VideoStatusMessage) {
        positionLayout.updateStatus(message)
        controlsLayout.updateStatus(message)
        thumbnailLoader.onStatusUpdate(message)
    }
}
