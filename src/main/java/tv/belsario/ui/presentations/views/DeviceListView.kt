/*
 * Builds one clickable horizontal row per device and passes a tap to the registered listener with
 * that row's device. Rows are rebuilt on every setDevices call. The listener is read only when a
 * row is tapped, so it may be set before or after the list.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import device.DeviceInstance
import icons.BitmapLoader

/**
 * List of devices, one row (icon and friendly name) per device. A tap on a row reports its device.
 */
class DeviceListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface OnDeviceClickListener {
        fun onDeviceClick(device: DeviceInstance)
    }

    private var listener: OnDeviceClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setOnDeviceClickListener(l: OnDeviceClickListener?) {
        listener = l
    }

    fun setDevices(devices: List<DeviceInstance>) {
        // Old rows go first, so each call shows exactly the given list: an empty list leaves the
        // view empty, and duplicate devices give duplicate rows.
        removeAllViews()
        val density = resources.displayMetrics.density
        // Sizes are in dp, scaled to pixels and truncated; at density 3.0 the padding is 24 px and
        // the icon is 96 px square.
        val padding = (8 * density).toInt()
        val iconSize = (32 * density).toInt()
        devices.forEach { device ->
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                setOnClickListener { listener?.onDeviceClick(device) }
            }
            val icon = ImageView(context).apply {
                setImageResource(BitmapLoader.getDeviceIconResource(device))
            }
            val name = TextView(context).apply {
                text = device.friendlyName
                textSize = 16f
                setTextColor(Color.parseColor("#FF212121"))
                setPadding(padding, 0, 0, 0)
            }
            row.addView(icon, LayoutParams(iconSize, iconSize))
            row.addView(name, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
