/*
 * A horizontal row of a weighted SeekBar and a position text, both set from each
 * VideoStatusMessage. Values stay in milliseconds throughout: the bar's max and progress are the
 * clamped duration and position. When a drag ends, the listener gets the bar's progress as a Long.
 * A live stream gets a full bar instead of a real position.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import tv.belsario.sync.message.VideoStatusMessage
import java.util.Locale

/**
 * Seek bar and "m:ss / m:ss" text for the video's position. The bar counts milliseconds, and a
 * drag reports the new position when the finger lifts.
 */
class VideoPositionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Receives the position the user dragged the bar to, in ms. */
    interface OnVideoPositionChangeListener {
        fun onPositionChanged(newPosition: Long)
    }

    private var listener: OnVideoPositionChangeListener? = null

    val seekBar = SeekBar(context)
    val positionView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(bar: SeekBar) {}
            // Reporting only on release sends one seek per drag. Progress set by updateStatus
            // never reaches this method, so status updates are not echoed back as seeks.
            override fun onStopTrackingTouch(bar: SeekBar) {
                listener?.onPositionChanged(bar.progress.toLong())
            }
        })
        positionView.setTextColor(Color.WHITE)
        positionView.text = "${format(0)} / ${format(0)}"
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(positionView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnVideoPositionChangeListener(l: OnVideoPositionChangeListener?) {
        listener = l
    }

    fun updateStatus(message: VideoStatusMessage) {
        if (message.isLive) {
            // A full bar, 1 of 1, whatever position is reported.
            seekBar.max = 1
            seekBar.progress = 1
        } else {
            // max is set before progress because SeekBar clamps progress to its current max; the
            // other order could cut a new position down to the old duration.
            seekBar.max = toInt(message.duration)
            seekBar.progress = toInt(message.position)
        }
        positionView.text = "${format(message.position)} / ${format(message.duration)}"
    }

    /**
     * Keeps millisecond values inside the SeekBar's Int range: negative values become 0, and
     * anything above Int.MAX_VALUE is capped there.
     */
    private fun toInt(ms: Long): Int = ms.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()

    private fun format(ms: Long): String {
        val seconds = ms.coerceAtLeast(0L) / 1000
        // For example, 125000 ms is 125 s and shows as "2:05"; one hour shows as "60:00" because
        // minutes are not split into hours.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
    }
}
