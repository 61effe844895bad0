/*
 * A horizontal row with a styled Close button on the left and the device name filling the rest.
 * Both children are public fields created in the constructor. The two listener setters attach
 * click handlers to them directly, so each call replaces the handler set before.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import device.DeviceInstance
import tv.belsario.R

/**
 * Top row of the player: a Close button and the name of the device, which opens the device info
 * when clicked.
 */
class HeaderPlayerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val closeButton = Button(context)
    val deviceNameView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // gap is 4 dp in pixels. The button gets 12 dp padding at the sides, 8 dp at top and
        // bottom, and a 4 dp margin all round.
        val gap = (4 * resources.displayMetrics.density).toInt()
        closeButton.text = "Close"
        closeButton.setTextColor(Color.WHITE)
        closeButton.setBackgroundResource(R.drawable.vzb_button_background)
        closeButton.setPadding(gap * 3, gap * 2, gap * 3, gap * 2)
        val buttonParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        buttonParams.setMargins(gap, gap, gap, gap)
        addView(closeButton, buttonParams)
        deviceNameView.setTextColor(Color.WHITE)
        // Zero width with weight 1 gives the name all the width left after the button.
        addView(deviceNameView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setOnCloseButtonClickListener(l: View.OnClickListener?) {
        closeButton.setOnClickListener(l)
    }

    fun setOnDeviceInfoClickListener(l: View.OnClickListener?) {
        deviceNameView.setOnClickListener(l)
    }

    fun setDevice(device: DeviceInstance?) {
        // A null device shows an empty name rather than the previous one.
        deviceNameView.text = device?.friendlyName ?: ""
    }
}
