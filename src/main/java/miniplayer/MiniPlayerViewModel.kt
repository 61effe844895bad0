/*
 * Tracks playback status from the current session for a mini player and derives the title,
 * subtitle, image, duration and position it shows. initSession looks up the session's video client
 * and registers this object as its status listener. Updates whose player state is not unknown are
 * published through the status LiveData. Text and image are taken first from PlaybackHolder's
 * current video, with fallbacks to the status image or a "casting to" message. release removes the
 * listener.
 */
package miniplayer

import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import playback.PlaybackHolder
import tv.belsario.R
import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.Logger

open class MiniPlayerViewModel : ViewModel(), VideoClient.VideoStatusListener {
    private val logTag: String = "VZBSDK_MiniPlayerViewModel"

    private var sessionManager: BelsarioSessionManager? = null
    /**
     * Stays null when there is no current session, so adding or removing the listener then does
     * nothing.
     */
    var videoClient: VideoClient? = null

    private val statusData = MutableLiveData<VideoStatus>()
    val status: LiveData<VideoStatus>
        get() = statusData

    fun initSession() {
        Logger.d(logTag, "init")
        sessionManager = BelsarioContext.getInstance().sessionManager
        videoClient = sessionManager?.currentSession?.videoClient
        addStatusListener()
    }

    fun release() {
        removeStatusListener()
    }

    fun removeStatusListener() {
        Logger.d(logTag,"VideoStatusListener Removed")
        videoClient?.removeVideoStatusListener(this)
    }

    override fun onVideoStatusUpdated(videoStatus: VideoStatus) {
        Logger.d(logTag,"onVideoStatusUpdated")
        // Unknown-state updates are dropped, so observers keep the last known status; setValue
        // must run on the main thread.
        if(videoStatus.playerState != VideoStatus.PLAYER_STATE_UNKNOWN) {
            statusData.setValue(videoStatus)
        }
    }

    /** Resolve image URL, preferring the current video's image and falling back to the status image */
    fun resolveImageUrl(videoStatus: VideoStatus): String {
        val currentVideo = PlaybackHolder.getInstance().currentVideo
        // Only a null thumbnail falls back to the status image; an empty thumbnail string is
        // returned as it is.
        return currentVideo?.thumbnailUrl ?: videoStatus.imageUrl
    }

    /** Resolve title, falling back to the casting message when the current video's title is empty */
    fun resolveTitle(context: Context): String? {
        val currentVideo = PlaybackHolder.getInstance().currentVideo
        // With no current video, or a null title, the result is null rather than the casting
        // message.
        val title = currentVideo?.title ?: return null
        return if (title.isEmpty()) getCastingToMessage(context) else title
    }

    /** Resolve subtitle, falling back to the casting message when the current video's subtitle is empty */
    fun resolveSubtitle(context: Context): String? {
        val currentVideo = PlaybackHolder.getInstance().currentVideo ?: return null
        // An empty title gives an empty subtitle, because the title slot already shows the casting
        // message.
        if (currentVideo.title?.isEmpty() == true) return ""
        val subtitle = currentVideo.subtitle
        // A null subtitle is returned as null; only an empty one is replaced.
        return if (subtitle?.isEmpty() == true) getCastingToMessage(context) else subtitle
    }

    fun getCastingToMessage(context: Context): String {
        Logger.d(logTag,"getCastingToMessage")
        val currentSession = sessionManager?.currentSession
        val belsarioScreen = currentSession?.belsarioScreen
        val screenInfo = belsarioScreen?.screenInfo
        // "TV" is used whenever any link in the chain is missing, including before initSession
        // sets sessionManager.
        val friendlyName = screenInfo?.friendlyName ?: "TV"
        return context.resources.getString(R.string.belsario_casting_to, friendlyName)
    }

    fun getDisplayDuration(videoStatus: VideoStatus): Int {
        // Live streams report a fixed 1 for both duration and position in place of stream times.
        return if (videoStatus.isStreamLive) 1 else videoStatus.streamDuration.toInt()
    }

    fun getDisplayPosition(videoStatus: VideoStatus): Int {
        return if (videoStatus.isStreamLive) 1 else videoStatus.streamPosition.toInt()
    }

    fun toScaleType(scaleTypeIndex: Int): ImageView.ScaleType {
        // Only 0, 1 and 2 are mapped explicitly; any other index, for example 3 or -1, gives
        // FIT_CENTER.
        return when (scaleTypeIndex) {
            0 -> ImageView.ScaleType.CENTER
            1 -> ImageView.ScaleType.CENTER_CROP
            2 -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.FIT_CENTER
        }
    }

    fun addStatusListener() {
        Logger.d(logTag,"VideoStatusListener Added")
        videoClient?.addVideoStatusListener(this)
    }

}
