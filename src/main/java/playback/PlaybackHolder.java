/*
 * A process-wide singleton that moves a video through three slots. setRequest or setRequestedVideo
 * fills the requested slot, startVideo copies it into the pending slot and sends a start message,
 * and onReceive moves it to the current slot when the TV answers with success. Status messages
 * that end playback empty the current slot, and every change to that slot is broadcast locally.
 * Whatever feeds it messages calls onReceive, and each message is then passed to the receivers
 * added here. Fields are read and written under the instance lock, while callbacks, broadcasts and
 * sends run outside it.
 */
package playback;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import client.DeviceClient;
import connection.CardFactory;
import device.DeviceInstance;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import video.VideoInfo;

/**
 * What is to play and what plays on the TV: the requested video and position (from a smart play
 * request, a deep link...), the video being started (pending) and the one playing (current), until
 * the TV says that it ended. It hands every message that the TV sends on to its receivers.
 */
public class PlaybackHolder implements SyncMessageEmitter.SyncMessageReceiver {
    /**
     * Sent whenever the current slot is set or cleared; FullPlayerCard listens for it to redraw.
     */
    public static final String ACTION_CURRENT_VIDEO_INFO_UPDATED = "tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED";

    private static final PlaybackHolder INSTANCE = new PlaybackHolder();

    private final SyncMessageEmitter emitter = new SyncMessageEmitter();
    private BelsarioRequest request;
    private VideoInfo requestedVideo;
    private long requestedPosition;
    private VideoInfo pendingVideo;
    /**
     * Paired with pendingVideo: both are set together in startVideo and taken and cleared
     * together, so a callback is invoked at most once.
     */
    private ICommandCallback<Boolean> pendingCallback;
    private VideoInfo currentVideo;
    private boolean connecting;
    private boolean castActive;

    public static PlaybackHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setRequestedVideo(VideoInfo video, long position) {
        requestedVideo = video;
        requestedPosition = position;
    }

    public synchronized VideoInfo getRequestedVideo() {
        return requestedVideo;
    }

    public synchronized long getRequestedPosition() {
        return requestedPosition;
    }

    /** Stores a smart play request; its video becomes the requested one. */
    public synchronized void setRequest(BelsarioRequest request) {
        this.request = request;
        // Clearing the request with null also resets the requested position to 0.
        setRequestedVideo(request == null ? null : request.getVideo(), request == null ? 0 : request.getPosition());
    }

    public synchronized BelsarioRequest getRequest() {
        return request;
    }

    /** The video playing on the TV. */
    public synchronized VideoInfo getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Unlike assigning the field directly, this also broadcasts the change.
     */
    public void clearVideo() {
        setCurrentVideo(null);
    }

    public synchronized VideoInfo getPendingVideo() {
        return pendingVideo;
    }

    /** Drops the video being started; its start callback gets COMMAND_CANCELLED. */
    public void clearPendingVideo() {
        ICommandCallback<Boolean> callback;
        // The callback is taken and the slot emptied under the lock, then the callback is called
        // outside it. This way it fires once even if a start answer arrives at the same moment,
        // and it never runs while the lock is held.
        synchronized (this) {
            callback = pendingCallback;
            pendingVideo = null;
            pendingCallback = null;
        }
        if (callback != null) {
            callback.onFailure(new BelsarioError("COMMAND_CANCELLED", "video start cancelled"));
        }
    }

    /** Forgets the request and requested video; the video on the TV stays. */
    public void reset() {
        // The pending start is cancelled first, so its caller hears COMMAND_CANCELLED before the
        // request is dropped.
        clearPendingVideo();
        setRequest(null);
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    /** Set while a connection is under way; CardFactory keeps it in step with the connection. */
    public synchronized void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    /** Set when a device was chosen to cast to. */
    public synchronized void setCastActive(boolean castActive) {
        this.castActive = castActive;
    }

    /** The device the videos play on. */
    public DeviceInstance getDevice() {
        return CardFactory.getInstance().getConnectedDevice();
    }

    /**
     * Sends the requested video to the connected TV. It becomes the current video when the TV
     * says it started; callback gets the TV's answer.
     */
    public void startVideo(ICommandCallback<Boolean> callback) {
        DeviceClient client = CardFactory.getInstance().getConnectedClient();
        VideoInfo video = getRequestedVideo();
        // Fails at once, without touching the pending slot, when there is no connected client or
        // nothing was requested.
        if (client == null || video == null) {
            callback.onFailure(new BelsarioError("NOT_CONNECTED", "no TV or no video to start"));
            return;
        }
        // Any start still waiting for its answer gets COMMAND_CANCELLED before the new one is
        // sent, so at most one start is pending.
        clearPendingVideo();
        JSONObject data = new JSONObject();
        try {
            data.put("video", video.toJSON());
            data.put("position", getRequestedPosition());
        } catch (JSONException e) {
            callback.onFailure(new BelsarioError("INVALID_VIDEO", e.getMessage()));
            return;
        }
        // Stored before sending so that an answer arriving quickly still finds the pending video
        // and callback.
        synchronized (this) {
            pendingVideo = video;
            pendingCallback = callback;
        }
        client.send(new SyncMessage("startVideo", "req", data));
    }

    public void addReceiver(SyncMessageEmitter.SyncMessageReceiver receiver) {
        emitter.addReceiver(receiver);
    }

    public void removeReceiver(SyncMessageEmitter.SyncMessageReceiver receiver) {
        emitter.removeReceiver(receiver);
    }

    /** A message from the TV: the answer to a video start is settled first, then handed on. */
    @Override
    public void onReceive(SyncMessage message) {
        // Answers are not matched to a particular request: any startVideo resp settles whatever
        // start is pending. With nothing pending, the answer is only handed on.
        if ("startVideo".equals(message.getName()) && "resp".equals(message.getType())) {
            ICommandCallback<Boolean> callback;
            VideoInfo started;
            synchronized (this) {
                callback = pendingCallback;
                started = pendingVideo;
                pendingCallback = null;
                pendingVideo = null;
            }
            if (callback != null) {
                JSONObject data = message.getData();
                // A missing success field counts as failure. The error code then defaults to
                // START_FAILED and the message to an empty string.
                if (data.optBoolean("success")) {
                    synchronized (this) {
                        // Set before onSuccess so that code run by the callback already sees the
                        // started video as current.
                        currentVideo = started;
                    }
                    callback.onSuccess(true);
                    // Told once the card that shows the started video is up, so that it hears it.
                    setCurrentVideo(started);
                } else {
                    callback.onFailure(new BelsarioError(data.optString("error", "START_FAILED"),
                            data.optString("message")));
                }
            }
        }
        // Any of these four statuses ends playback and empties the current slot with a broadcast;
        // other statuses leave it alone.
        if (message instanceof VideoStatusMessage && Arrays.asList("FINISHED", "FAILED", "STOPPED", "STOPPED_ON_DISCONNECT")
                .contains(((VideoStatusMessage) message).getVideoStatus())) {
            clearVideo();
        }
        // Every message, the start answer included, is handed on only after the holder's own slots
        // are updated, so receivers read the new state.
        emitter.emit(message);
    }

    private void setCurrentVideo(VideoInfo video) {
        synchronized (this) {
            currentVideo = video;
        }
        Context context = BelsarioContext.getInstance().getApplicationContext();
        // Without an application context the slot is still set, but no broadcast goes out.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CURRENT_VIDEO_INFO_UPDATED));
        }
    }
}
