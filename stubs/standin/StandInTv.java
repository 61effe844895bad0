/*
 * Simulates a TV player for the connection code: connect and each incoming command run later on
 * the main looper's Handler, and commands that arrive while disconnected are dropped. Every status
 * change goes through setStatus, which cancels any pending tick, schedules the next tick only for
 * PLAYING (so position keeps advancing), and sends a status event. Nothing is reported until
 * setMessageReceiver has been called.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import app.metrics.MetricsListener;
import client.DeviceClientObserver;
import device.DeviceInstance;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;

/**
 * Stand-in for a TV and its player at the other end of a connection. It answers a moment after
 * each command, as a TV on the network: it accepts the connection and then asks "hello"; it starts
 * a video (a video without a stream URL FAILS, and one that replaces another INTERRUPTS it), plays,
 * pauses, seeks, stops and mutes; while playing its position moves a second each second until the
 * duration, where it reports FINISHED. Each change is sent back as a VideoStatusMessage, and each
 * failure is reported to the metrics listener.
 */
public class StandInTv implements DeviceClientObserver {
    private static final long TICK_MS = 1000;

    private final DeviceInstance deviceInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private SyncMessageEmitter.SyncMessageReceiver receiver;
    private MetricsListener metricsListener;
    private boolean connected;
    private JSONObject video;
    private String status = "IDLE";
    private long position;
    private boolean muted;

    public StandInTv(DeviceInstance deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public DeviceInstance getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void connect(final ICommandCallback<Boolean> callback) {
        handler.post(() -> {
            connected = true;
            callback.onSuccess(true);
            sendStatus("hello", "req");
        });
    }

    @Override
    public void disconnect() {
        connected = false;
        handler.removeCallbacks(tick);
        if (video != null) {
            setStatus("STOPPED_ON_DISCONNECT");
        }
    }

    @Override
    public void send(final SyncMessage message) {
        handler.post(() -> {
            if (connected) {
                handle(message);
            }
        });
    }

    @Override
    public void setMessageReceiver(SyncMessageEmitter.SyncMessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void setMetricsListener(MetricsListener listener) {
        metricsListener = listener;
    }

    /** What the player does now: IDLE, PLAYING, PAUSED, STOPPED, FINISHED, FAILED... */
    public String getStatus() {
        return status;
    }

    public long getPosition() {
        return position;
    }

    public boolean isMuted() {
        return muted;
    }

    private void handle(SyncMessage message) {
        JSONObject data = message.getData();
        switch (message.getName()) {
            case "startVideo":
                startVideo(data.optJSONObject("video"), data.optLong("position"));
                break;
            case "play":
                if (video != null) {
                    setStatus("PLAYING");
                }
                break;
            case "pause":
                if (video != null) {
                    setStatus("PAUSED");
                }
                break;
            case "seek":
                position = Math.max(0, data.optLong("position"));
                setStatus(status);
                break;
            case "stop":
                setStatus("STOPPED");
                video = null;
                break;
            case "mute":
                muted = data.optBoolean("muted");
                setStatus(status);
                break;
            default:
                break;
        }
    }

    private void startVideo(JSONObject newVideo, long from) {
        if (video != null) {
            setStatus("INTERRUPTED");
        }
        video = newVideo;
        position = from;
        if (newVideo == null || newVideo.optString("streamUrl").isEmpty()) {
            answer(false, "VIDEO_FAILED");
            setStatus("FAILED");
            video = null;
            reportFailure(newVideo);
            return;
        }
        answer(true, null);
        setStatus("PLAYING");
    }

    private void tick() {
        if (!"PLAYING".equals(status)) {
            return;
        }
        position += TICK_MS;
        long duration = video.optLong("duration");
        if (!video.optBoolean("live") && duration > 0 && position >= duration) {
            position = duration;
            setStatus("FINISHED");
            video = null;
        } else {
            setStatus("PLAYING");
        }
    }

    private void setStatus(String newStatus) {
        status = newStatus;
        handler.removeCallbacks(tick);
        if ("PLAYING".equals(newStatus)) {
            handler.postDelayed(tick, TICK_MS);
        }
        sendStatus("status", "evt");
    }

    private void sendStatus(String name, String type) {
        if (receiver == null) {
            return;
        }
        JSONObject current = video == null ? new JSONObject() : video;
        receiver.onReceive(new VideoStatusMessage(name, type, status, "NONE", current.optString("thumbnailUrl", null),
                position, current.optLong("duration"), current.optBoolean("live"), muted));
    }

    private void answer(boolean success, String error) {
        JSONObject data = new JSONObject();
        try {
            data.put("success", success);
            data.putOpt("error", error);
        } catch (JSONException e) {
            return;
        }
        if (receiver != null) {
            receiver.onReceive(new SyncMessage("startVideo", "resp", data));
        }
    }

    private void reportFailure(JSONObject failed) {
        if (metricsListener != null) {
            MetricsProperties properties = new MetricsProperties();
            properties.put(MetricsProperties.Key.VIDEO_ID, failed == null ? null : failed.optString("guid"));
            properties.put(MetricsProperties.Key.USER_ACTION, "START_VIDEO_FAILED");
            metricsListener.send(properties);
        }
    }
}
