/*
 * A horizontal row of card buttons, built entirely in code. Both buttons share one style and an
 * equal width. setLayoutOption toggles only the cancel button, so confirm stays visible.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import tv.belsario.R

/**
 * Row of card buttons: confirm alone (option 0), or confirm and cancel (option 1).
 */
class ActionControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val confirmActionButton: Button = createButton()
    val cancelActionButton: Button = createButton().apply { text = "Cancel" }

    init {
        orientation = HORIZONTAL
        // Converts 4 dp to pixels; for example, a screen of density 2.0 gives 8 px.
        val margin = (4 * resources.displayMetrics.density).toInt()
        // Cancel is added first, so it sits to the left of confirm. Width 0 with weight 1 splits
        // the row evenly between the visible buttons.
        listOf(cancelActionButton, confirmActionButton).forEach { button ->
            val params = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            params.setMargins(margin, margin, margin, margin)
            addView(button, params)
        }
        // Starts with confirm alone.
        setLayoutOption(0)
    }

    /** 0 shows the confirm button alone; 1 shows confirm and cancel. */
    fun setLayoutOption(option: Int) {
        // Any value other than 1, such as 2 or -1, hides cancel. GONE also frees its space, so
        // confirm fills the row.
        cancelActionButton.visibility = if (option == 1) View.VISIBLE else View.GONE
    }

    private fun createButton(): Button = Button(context).apply {
        setBackgroundResource(R.drawable.vzb_button_background)
        setTextColor(Color.WHITE)
    }
}
