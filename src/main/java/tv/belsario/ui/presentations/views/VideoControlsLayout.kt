/*
 * Builds its four buttons while the properties are initialised, in declaration order, so they
 * appear left to right as Play, Pause, Stop, Mute. Clicks go to the single registered listener,
 * which is read at click time. updateStatus decides which of Play and Pause is visible and sets
 * the Mute label. The muted flag is the only value kept from the status, and a mute click sends
 * its inverse.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import tv.belsario.R
import tv.belsario.sync.message.VideoStatusMessage

/**
 * Row of Play, Pause, Stop and Mute buttons. Play and Pause swap with the TV's status, and the
 * Mute button follows the muted flag the TV reports.
 */
class VideoControlsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Receives the button clicks. */
    interface OnVideoControlButtonClickListener {
        fun onPlayClicked()
        fun onPauseClicked()
        fun onSeekRequested(newPosition: Long)
        fun onStopClicked()
        fun onMuteToggled(newMute: Boolean)
    }

    private var listener: OnVideoControlButtonClickListener? = null
    private var muted = false

    val playButton: Button = addButton("Play") { listener?.onPlayClicked() }
    val pauseButton: Button = addButton("Pause") { listener?.onPauseClicked() }
    val stopButton: Button = addButton("Stop") { listener?.onStopClicked() }
    /**
     * Sends the opposite of the last reported flag. Because muted changes only in updateStatus,
     * two taps before a new status arrives both send the same value.
     */
    val muteButton: Button = addButton("Mute") { listener?.onMuteToggled(!muted) }

    init {
        orientation = HORIZONTAL
        // Until the first status arrives, Play is visible and Pause is hidden.
        showPlaying(false)
    }

    fun setOnVideoControlButtonClickListener(l: OnVideoControlButtonClickListener?) {
        listener = l
    }

    fun updateStatus(message: VideoStatusMessage) {
        // Only the exact, case-sensitive strings PLAYING and BUFFERING count as playing; "PAUSED",
        // an unknown value or a different case shows Play.
        showPlaying(message.videoStatus == "PLAYING" || message.videoStatus == "BUFFERING")
        muted = message.isMuted
        muteButton.text = if (muted) "Unmute" else "Mute"
    }

    private fun showPlaying(playing: Boolean) {
        playButton.visibility = if (playing) View.GONE else View.VISIBLE
        pauseButton.visibility = if (playing) View.VISIBLE else View.GONE
    }

    private fun addButton(word: String, onClick: () -> Unit): Button {
        val gap = (4 * resources.displayMetrics.density).toInt()
        val button = Button(context)
        button.text = word
        button.setTextColor(Color.WHITE)
        button.setBackgroundResource(R.drawable.vzb_button_background)
        button.setPadding(gap * 3, gap * 2, gap * 3, gap * 2)
        button.setOnClickListener { onClick() }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(gap, gap, gap, gap)
        addView(button, params)
        return button
    }
}
