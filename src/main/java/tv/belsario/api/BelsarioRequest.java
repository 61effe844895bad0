/*
 * An immutable value that bundles a video, a start position and a callback for a request to play
 * on the TV. The callback may be null.
 */
package tv.belsario.api;

import tv.belsario.api.session.BelsarioScreen;
import video.VideoInfo;

/**
 * A host app's request to play a video on the TV, from a position, with an optional callback.
 */
public class BelsarioRequest {
    public interface Callback {
        /**
         * Receives the screen the video played on.
         */
        void didPlayOnTV(BelsarioScreen screen);
    }

    private final VideoInfo video;
    /**
     * Stored exactly as given; no range is checked here.
     */
    private final long position;
    private final Callback callback;

    public BelsarioRequest(VideoInfo video, long position, Callback callback) {
        this.video = video;
        this.position = position;
        this.callback = callback;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public long getPosition() {
        return position;
    }

    public Callback getCallback() {
        return callback;
    }
}
