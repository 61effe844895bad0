/*
 * A FrameLayout holding one indeterminate ProgressBar, built once in the constructor and never
 * replaced.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * An indeterminate progress bar, centred. Callers hide it through visibility.
 */
class BelsarioLoadingSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    init {
        val progressBar = ProgressBar(context).apply { isIndeterminate = true }
        // Wrap-content size with centre gravity keeps the spinner at its natural size in the
        // middle of the frame, however large the frame is laid out.
        addView(progressBar, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
    }
}
