/*
 * Drives the TV player for one session and passes on its status reports. Commands go out through
 * send, which wraps an optional single key-value pair in a "req" SyncMessage for the DeviceClient.
 * Incoming messages arrive because the constructor registers this client with PlaybackHolder.
 * onReceive keeps only "status" VideoStatusMessages, maps their status text to a VideoStatus
 * player state and hands one object to every listener. release undoes the registration when the
 * session ends.
 */
package tv.belsario.api.session;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import client.DeviceClient;
import playback.PlaybackHolder;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Drives the TV's player (play, pause, seek, stop, mute) and turns each status that the TV sends
 * into a {@link VideoStatus} for its listeners.
 */
public class VideoClient implements SyncMessageEmitter.SyncMessageReceiver {
    public interface VideoStatusListener {
        void onVideoStatusUpdated(VideoStatus videoStatus);
    }

    private final DeviceClient deviceClient;
    private final List<VideoStatusListener> listeners = new CopyOnWriteArrayList<>();

    public VideoClient(DeviceClient deviceClient) {
        this.deviceClient = deviceClient;
        // Registering here means each new instance receives every message PlaybackHolder hands on
        // until release removes it.
        PlaybackHolder.getInstance().addReceiver(this);
    }

    public void addVideoStatusListener(VideoStatusListener listener) {
        listeners.add(listener);
    }

    public void removeVideoStatusListener(VideoStatusListener listener) {
        listeners.remove(listener);
    }

    public void play() {
        send("play", null, null);
    }

    public void pause() {
        send("pause", null, null);
    }

    public void stop() {
        send("stop", null, null);
    }

    public void seek(long position) {
        // For example, seek(30000) sends the data {"position":30000}.
        send("seek", "position", position);
    }

    public void setMute(boolean mute) {
        send("mute", "muted", mute);
    }

    /**
     * play, pause and stop pass a null key and value, so putOpt adds nothing and the data stays an
     * empty object. Otherwise the data holds one entry; for example, setMute(true) gives
     * {"muted":true}.
     */
    private void send(String command, String key, Object value) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt(key, value);
        } catch (JSONException e) {
            // a null key puts nothing
        }
        // Every command becomes a request-type message named after the command.
        deviceClient.send(new SyncMessage(command, "req", data));
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Receivers are handed messages of any kind, so anything other than a VideoStatusMessage
        // named "status" is dropped.
        if (!(message instanceof VideoStatusMessage) || !"status".equals(message.getName())) {
            return;
        }
        VideoStatusMessage status = (VideoStatusMessage) message;
        // A missing image URL becomes empty text, because the Kotlin constructor's non-null String
        // parameter would reject null.
        VideoStatus videoStatus = new VideoStatus(toPlayerState(status.getVideoStatus()),
                status.getImageURL() == null ? "" : status.getImageURL(), status.isLive(),
                status.getDuration(), status.getPosition());
        // All listeners get the same VideoStatus instance. The copy-on-write list lets a listener
        // remove itself during this loop.
        for (VideoStatusListener listener : listeners) {
            listener.onVideoStatusUpdated(videoStatus);
        }
    }

    /** Closes the client when its session ends. */
    public void release() {
        PlaybackHolder.getInstance().removeReceiver(this);
    }

    /**
     * Maps the TV's status text to a player state, matching case exactly. Every ending or stopped
     * status becomes IDLE, and a pause for an ad counts as PAUSED. Null or unknown text becomes
     * UNKNOWN. For example, "PAUSED_BY_AD" gives 3, while "playing" or "SEEKING" gives 0.
     */
    private static int toPlayerState(String videoStatus) {
        if (videoStatus == null) {
            return VideoStatus.PLAYER_STATE_UNKNOWN;
        }
        switch (videoStatus) {
            case "PLAYING":
                return VideoStatus.PLAYER_STATE_PLAYING;
            case "PAUSED":
            case "PAUSED_BY_AD":
                return VideoStatus.PLAYER_STATE_PAUSED;
            case "BUFFERING":
                return VideoStatus.PLAYER_STATE_BUFFERING;
            case "FINISHED":
            case "FAILED":
            case "INTERRUPTED":
            case "STOPPED":
            case "STOPPED_ON_DISCONNECT":
                return VideoStatus.PLAYER_STATE_IDLE;
            default:
                return VideoStatus.PLAYER_STATE_UNKNOWN;
        }
    }
}
