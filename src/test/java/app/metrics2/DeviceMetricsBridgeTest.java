/*
 * Checks that device failures reach the analytics server as GENERIC_FAILURE events that carry the
 * device id. One test goes end to end through a failed video start on a connected TV; the other
 * calls DeviceMetricsBridge.send directly with a bare client. Both read only the newest event
 * received.
 */
package app.metrics2;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import client.DeviceClient;
import device.DeviceInstance;
import device.DeviceType;
import playback.PlaybackHolder;
import standin.AnalyticsServer;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import video.VideoInfo;

public class DeviceMetricsBridgeTest extends SdkTest {
    /**
     * Takes the last entry, so it throws IndexOutOfBoundsException when no event has arrived.
     */
    private static JSONObject lastEvent() {
        List<JSONObject> all = AnalyticsServer.received();
        return all.get(all.size() - 1);
    }

    @Test
    public void tvFailureReachesAnalyticsAsGenericFailure() throws Exception {
        StandInTv tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        VideoInfo noStream = video("v1", "Pilot", 60000);
        // VideoInfo reads its JSON on demand, so removing streamUrl here makes the start fail on
        // the TV.
        noStream.toJSON().remove("streamUrl");
        connect(tv);
        PlaybackHolder.getInstance().setRequestedVideo(noStream, 0);
        // The callback result is ignored; only the analytics event is asserted.
        PlaybackHolder.getInstance().startVideo(new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean ok) { }
            public void onFailure(BelsarioError e) { }
        });
        // Idling lets the failure travel to the analytics server before it is read.
        idle();
        JSONObject event = lastEvent();
        assertEquals("GENERIC_FAILURE", event.getString("EVENT"));
        assertEquals("tv-1", event.getString("DEVICE_ID"));
        assertEquals("START_VIDEO_FAILED", event.getString("USER_ACTION"));
    }

    @Test
    public void plainClientGetsNoListenerButSendStillTracks() throws Exception {
        DeviceInstance info = new DeviceInstance("plain-1", "Plain TV", null, null, null, DeviceType.WIFI_DEVICE);
        // Anonymous client whose connect never calls back and whose send drops messages; the same
        // object is passed as both constructor arguments.
        DeviceClient plain = new DeviceClient() {
            public DeviceInstance getDeviceInfo() { return info; }
            public void connect(ICommandCallback<Boolean> c) { }
            public void disconnect() { }
            public void send(SyncMessage m) { }
            public void setMessageReceiver(SyncMessageEmitter.SyncMessageReceiver r) { }
        };
        // An empty MetricsProperties still yields GENERIC_FAILURE with plain-1's id, so the event
        // name and device id come from the bridge and the client's device info, not from the
        // properties.
        new DeviceMetricsBridge(plain, plain).send(new MetricsProperties());
        assertEquals("GENERIC_FAILURE", lastEvent().getString("EVENT"));
        assertEquals("plain-1", lastEvent().getString("DEVICE_ID"));
    }
}
