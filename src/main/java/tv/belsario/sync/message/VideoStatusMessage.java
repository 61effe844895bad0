/*
 * A TV player status report whose fields arrive already parsed instead of as raw data. All fields
 * are fixed at construction. VideoClient reads the video status, image URL, live flag, duration
 * and position from it.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * The TV's report on its player: video status (PLAYING, PAUSED, FINISHED, FAILED, INTERRUPTED,
 * STOPPED_ON_DISCONNECT...), ad status, image and positions in milliseconds.
 */
public class VideoStatusMessage extends SyncMessage {
    private final String videoStatus;
    private final String adStatus;
    private final String imageURL;
    /**
     * Position and duration pass unchanged into VideoStatus as streamPosition and streamDuration.
     */
    private final long position;
    private final long duration;
    private final boolean live;
    private final boolean muted;

    public VideoStatusMessage(String name, String type, String videoStatus, String adStatus, String imageURL,
                              long position, long duration, boolean live, boolean muted) {
        // Always passes an empty data object, so getData holds none of the fields below; they are
        // read only through the getters.
        super(name, type, new JSONObject());
        this.videoStatus = videoStatus;
        this.adStatus = adStatus;
        this.imageURL = imageURL;
        this.position = position;
        this.duration = duration;
        this.live = live;
        this.muted = muted;
    }

    public String getVideoStatus() {
        return videoStatus;
    }

    public String getAdStatus() {
        return adStatus;
    }

    public String getImageURL() {
        return imageURL;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isMuted() {
        return muted;
    }
}
