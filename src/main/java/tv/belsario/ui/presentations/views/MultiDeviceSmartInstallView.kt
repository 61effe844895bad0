/*
 * Puts a HeaderStackView above a DeviceListView in a vertical stack. Neither view is filled here;
 * callers set the title, subtitle and devices through the public fields. HeaderStackView styles a
 * larger title over a smaller subtitle and pads only its bottom, which separates the header from
 * the list.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Smart install card content: a header (title and subtitle) above the device list.
 */
class MultiDeviceSmartInstallView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val headerStackView: HeaderStackView = HeaderStackView(context)
    val deviceListView: DeviceListView = DeviceListView(context)

    init {
        orientation = VERTICAL
        addView(headerStackView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(deviceListView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}

/**
 * Title above a subtitle.
 */
class HeaderStackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Text sizes are in sp: 20 for the title and 14 for the subtitle.
     */
    val titleTextView: TextView = TextView(context).apply {
        textSize = 20f
        setTextColor(Color.parseColor("#FF212121"))
    }
    val subTitleTextView: TextView = TextView(context).apply {
        textSize = 14f
        setTextColor(Color.parseColor("#FF616161"))
    }

    init {
        orientation = VERTICAL
        val padding = (8 * resources.displayMetrics.density).toInt()
        // Only the bottom gets padding (8 dp), so the header sits flush with the parent's top and
        // sides.
        setPadding(0, 0, 0, padding)
        addView(titleTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(subTitleTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
