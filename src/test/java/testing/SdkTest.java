/*
 * Base for Robolectric tests that start the SDK as a host application would, then let subclasses
 * register StandInTv devices with StandInDiscovery, publish video metadata to VideoMetadataSource,
 * build activities and drive the main looper. startSdk runs before each test and stopSdk after it.
 * stopSdk ends the active workflow, the CardFactory connection and PlaybackHolder state, and
 * removes every TV the test added, because these singletons and the discovery list are static and
 * would carry over into the next test. Work that the SDK and StandInTv post to the main looper
 * runs when idle, idleFor or await drive it, so tests call one of these before asserting.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import connection.CardFactory;
import device.DeviceInstance;
import device.DeviceType;
import playback.PlaybackHolder;
import standin.ConfigServer;
import standin.StandInDiscovery;
import standin.StandInTv;
import standin.VideoMetadataSource;
import tv.belsario.api.BelsarioContext;
import ui.CardManager;
import video.VideoInfo;

/** Starts the SDK as a host app does, with stand-in TVs and videos made per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Set anew for each test in startSdk, passed to BelsarioContext.init, and used by tests to
     * reach system services.
     */
    protected Application app;
    /**
     * Every TV made through tv() in this test, so that stopSdk removes exactly those from the
     * static discovery list.
     */
    private final List<StandInTv> tvs = new ArrayList<>();

    @Before
    public void startSdk() {
        app = RuntimeEnvironment.getApplication();
        // A test may set this static flag to false, so it is reset before init to make each test's
        // config fetch succeed.
        ConfigServer.reachable = true;
        // Set before init, and the provider answers null, so every test begins with the signed-out
        // user that postAuthenticationNeedsASignedInUser expects until it installs its own
        // provider.
        BelsarioContext.getInstance().setUserAuthenticationProvider(() -> null);
        BelsarioContext.init(app);
        // ConfigServer answers a fetch through a main-looper post, so this idle delivers the
        // config before the test body starts.
        idle();
    }

    @After
    public void stopSdk() {
        // A test may leave a workflow running, so its cleanUp runs before the connection and
        // playback singletons are reset.
        if (CardManager.getWorkflowManager().getActiveWorkflow() != null) {
            CardManager.getWorkflowManager().getActiveWorkflow().cleanUp();
        }
        CardFactory.getInstance().disconnect(false);
        CardFactory.getInstance().reset();
        PlaybackHolder.getInstance().reset();
        // remove also tells the current discovery listener through onDeviceLost, so the SDK drops
        // these TVs before the next test starts.
        for (StandInTv tv : tvs) {
            StandInDiscovery.remove(tv);
        }
    }

    /**
     * Every TV gets the same manufacturer, model name "X1" and model number "100"; only id, name
     * and type vary. If discovery has started, the listener hears of the TV at once, otherwise
     * when start is called.
     */
    protected StandInTv tv(String id, String name, DeviceType type) {
        StandInTv tv = new StandInTv(new DeviceInstance(id, name, "Acme", "X1", "100", type));
        tvs.add(tv);
        StandInDiscovery.add(tv);
        return tv;
    }

    /**
     * Registers the entry under its guid so SDK lookups, such as a deep link to "v1", find it, and
     * returns a VideoInfo built from the same object. For example, video("v1", "Pilot", 60000)
     * gives subtitle "Pilot subtitle" and streamUrl "stream:v1", which is not empty, so StandInTv
     * accepts it. A JSONException becomes an AssertionError so the helper needs no throws clause.
     */
    protected static VideoInfo video(String guid, String title, long durationMs) {
        try {
            JSONObject entry = new JSONObject().put("guid", guid).put("title", title).put("subtitle", title + " subtitle")
                    .put("streamUrl", "stream:" + guid).put("duration", durationMs);
            VideoMetadataSource.put(guid, entry);
            return new VideoInfo(entry);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    protected static void idle() {
        // Runs tasks that are due now without moving the looper clock, so delayed tasks such as
        // StandInTv's one-second tick stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the looper clock forward and runs delayed tasks as they fall due; idleFor(3000)
        // runs three StandInTv ticks, because each tick posts the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the UI thread until condition holds (work off the UI thread answers there). */
    protected static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, so a condition that never holds
        // fails after about five seconds instead of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Each pass runs main-looper work that other threads posted since the last pass, then
            // yields so those threads can make progress before the condition is checked again.
            idle();
            Thread.yield();
        }
    }

    /** Connects to tv through the SDK's own connection code. */
    protected void connect(StandInTv tv) {
        // Idling afterwards runs whatever the connection posted, such as StandInTv's connect
        // reply, before the test continues.
        CardFactory.getInstance().connect(tv.getDeviceInfo());
        idle();
    }
}
