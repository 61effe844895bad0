/*
 * Each call to setInstructions replaces the content with one padded TextView per instruction. When
 * a device is given, each line first passes through CardTextFormatter.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import device.DeviceInstance
import formatting.CardTextFormatter

/**
 * Numbered list of install steps, one text line per step.
 */
class GuidedInstructionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    /** Shows the instructions numbered from 1, with the device's names filled in when there is a device. */
    fun setInstructions(device: DeviceInstance?, instructions: List<String>) {
        // Clearing first keeps steps from an earlier call from staying above the new ones; an
        // empty list leaves the view empty.
        removeAllViews()
        val formatter = CardTextFormatter(context)
        val padding = (4 * resources.displayMetrics.density).toInt()
        instructions.forEachIndexed { index, text ->
            val line = if (device != null) formatter.format(text, device) else text
            val textView = TextView(context).apply {
                // The number is the list index plus one, so ["a", "b"] shows as "1. a" and "2. b".
                this.text = "${index + 1}. $line"
                textSize = 16f
                setTextColor(Color.parseColor("#FF212121"))
                setPadding(0, padding, 0, padding)
            }
            addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
