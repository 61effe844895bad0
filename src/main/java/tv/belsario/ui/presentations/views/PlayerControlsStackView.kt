/*
 * A vertical stack of device name, position bar and control buttons that hands each listener
 * setter to the child that owns the control. The device name line also serves as the device-info
 * control through setOnDeviceInfoClickListener. Unlike BodyPlayerLayout, this stack has no
 * thumbnail, so status messages reach only the position bar and the controls.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import device.DeviceInstance
import tv.belsario.sync.message.VideoStatusMessage

/**
 * Device name, position bar and control buttons stacked vertically. Listeners and status
 * messages are handed on to the children.
 */
class PlayerControlsStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val deviceNameView = TextView(context)
    val positionLayout = VideoPositionLayout(context)
    val controlsLayout = VideoControlsLayout(context)

    init {
        orientation = VERTICAL
        deviceNameView.setTextColor(Color.WHITE)
        addView(deviceNameView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(positionLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(controlsLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnDeviceInfoClickListener(l: View.OnClickListener?) {
        deviceNameView.setOnClickListener(l)
    }

    fun setOnVideoControlButtonClickListener(l: VideoControlsLayout.OnVideoControlButtonClickListener?) {
        controlsLayout.setOnVideoControlButtonClickListener(l)
    }

    fun setOnVideoPositionChangeListener(l: VideoPositionLayout.OnVideoPositionChangeListener?) {
        positionLayout.setOnVideoPositionChangeListener(l)
    }

    fun setDevice(device: DeviceInstance?) {
        // A null device leaves an empty line rather than keeping the name of the device shown
        // before.
        deviceNameView.text = device?.friendlyName ?: ""
    }

    fun updateStatus(message: VideoStatusMessage) {
        // The two children only read the message, so the order of these calls does not change the
        // result.
        positionLayout.updateStatus(message)
        controlsLayout.updateStatus(message)
    }
}
