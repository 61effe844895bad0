/*
 * Three white text lines stacked in a fixed order (title, subtitle, device name), each filled by
 * its own setter without touching the others.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import device.DeviceInstance

/**
 * Bottom of the player: the video's title and subtitle, and the name of the device.
 */
class FooterPlayerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val titleView = TextView(context)
    val subtitleView = TextView(context)
    val deviceNameView = TextView(context)

    init {
        orientation = VERTICAL
        // Looping over this list gives all three lines the same white colour and fixes their
        // top-to-bottom order.
        for (view in listOf(titleView, subtitleView, deviceNameView)) {
            view.setTextColor(Color.WHITE)
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setSubTitle(subtitle: String?) {
        subtitleView.text = subtitle
    }

    fun setDevice(device: DeviceInstance?) {
        // A null device shows an empty line rather than keeping the previous device's name.
        deviceNameView.text = device?.friendlyName ?: ""
    }
}
