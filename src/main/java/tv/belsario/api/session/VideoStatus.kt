/*
 * An immutable player snapshot that VideoClient builds from each TV status report. The state
 * constants are plain Ints, so the type system does not limit playerState to them.
 */
package tv.belsario.api.session

/**
 * The TV player's status for the host app. playerState is one of the PLAYER_STATE_ values; 0 is
 * a report that carries no state.
 */
class VideoStatus(
    val playerState: Int,
    val imageUrl: String,
    val isStreamLive: Boolean,
    val streamDuration: Long,
    val streamPosition: Long,
) {
    companion object {
        const val PLAYER_STATE_UNKNOWN = 0
        const val PLAYER_STATE_IDLE = 1
        const val PLAYER_STATE_PLAYING = 2
        const val PLAYER_STATE_PAUSED = 3
        const val PLAYER_STATE_BUFFERING = 4
    }
}
