/*
 * Drives every entry point of playback.CastWorkflow, app.workflow.CastWorkflow and
 * HomeFlowsAndroidImpl against StandInTv devices and checks where each one ends. The checks cover
 * the connected device, the video or request in PlaybackHolder, the workflow's state, and whether
 * CardManager's workflow manager still holds an active workflow. In these tests the app.workflow
 * class stores the request or video and ends without a state, while the playback class goes on to
 * play on a TV or to reach HomeState. Config and video lookups answer through main-looper posts,
 * which is why state is checked both before and after idle.
 */
package workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import connection.CardFactory;
import device.DeviceType;
import home.HomeFlowsAndroidImpl;
import home.HomeState;
import playback.PlaybackHolder;
import standin.ConfigServer;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.R;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.discovery.HomeDeviceType;
import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;
import ui.CardManager;
import video.VideoInfo;

public class CastWorkflowTest extends SdkTest {
    /**
     * Collects every screen passed to a request's callback; JUnit makes a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<BelsarioScreen> playedOn = new ArrayList<>();

    private BelsarioRequest request(VideoInfo video) {
        // The video starts at position 0, and the screen it plays on is appended to playedOn.
        return new BelsarioRequest(video, 0, playedOn::add);
    }

    @Test
    public void playbackSmartPlayConnectsAndPlaysOnTheTv() {
        // With a single discovered TV, SmartPlay connects to it without asking and starts v1 on
        // it. It reports that screen to the request's callback and stays the active workflow, in
        // PlayVideoOnTvManager, while the video plays.
        StandInTv tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        playback.CastWorkflow workflow = new playback.CastWorkflow();
        workflow.startSmartPlay(activity(), request(video("v1", "Pilot", 60000)), new SmartPlayOptions());
        // One idle is enough, because idle also runs the replies StandInTv posts during it, both
        // for connect and for startVideo.
        idle();
        assertEquals("PLAYING", tv.getStatus());
        assertEquals("v1", PlaybackHolder.getInstance().getCurrentVideo().getGuid());
        assertEquals("Den TV", playedOn.get(0).getScreenInfo().friendlyName);
        assertTrue(workflow.currentState instanceof playback.PlayVideoOnTvManager);
        assertSame(workflow, CardManager.getWorkflowManager().getActiveWorkflow());
    }

    @Test
    public void appSmartPlayRoutesToItsEnd() {
        // No TV exists here. This class puts the request into PlaybackHolder and ends unstarted
        // and without state, yet the manager still records SMART_PLAY as the last entry point.
        app.workflow.CastWorkflow workflow = new app.workflow.CastWorkflow();
        BelsarioRequest request = request(video("v1", "Pilot", 60000));
        workflow.startSmartPlay(activity(), request, new SmartPlayOptions());
        idle();
        assertSame(request, PlaybackHolder.getInstance().getRequest());
        assertTrue(workflow.currentState == null && !workflow.isStarted());
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
        assertEquals(BaseCastWorkflow.EntryPointType.SMART_PLAY, CardManager.getWorkflowManager().getLastWorkflowEntryPoint());
    }

    @Test
    public void homeFlowSelectsTheGivenDevice() {
        tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        tv("tv-2", "Attic TV", DeviceType.WIFI_DEVICE);
        // Matched by id, this HomeDevice selects "tv-2" although "tv-1" was found too.
        HomeDevice attic = new HomeDevice("tv-2", "Attic TV", "X1", "100", "Acme", HomeDeviceType.WIFI);
        new HomeFlowsAndroidImpl().startFlow(HomeFlowType.CAST, HomeFlowState.SELECT_DEVICE, new HomeFlowOptions(activity(), attic));
        idle();
        assertEquals("tv-2", CardFactory.getInstance().getConnectedDevice().deviceId);
    }

    @Test
    public void homeFlowIsRefusedWithoutActivityOrWhileCasting() {
        StandInTv tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        // The Application is passed instead of an activity, so no workflow becomes active.
        new HomeFlowsAndroidImpl().startFlow(HomeFlowType.CAST, HomeFlowState.START, new HomeFlowOptions(app, null));
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());

        // While a TV is connected, the cast flow is refused even with an activity.
        connect(tv);
        new HomeFlowsAndroidImpl().startFlow(HomeFlowType.CAST, HomeFlowState.START, new HomeFlowOptions(activity(), null));
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
    }

    @Test
    public void deepLinkWaitsForConfigAndVideoWhicheverComesSecond() {
        video("v1", "Pilot", 60000);
        AppCompatActivity activity = activity();
        // config first: it is fetched already
        playback.CastWorkflow first = new playback.CastWorkflow();
        // The config is already present from startSdk, so only the video lookup is outstanding.
        // The state stays null until idle delivers the lookup, and then becomes HomeState.
        first.startDeepLink("v1", activity);
        assertNull(first.currentState);
        idle();
        assertTrue(first.currentState instanceof HomeState);
        first.cleanUp();

        // video first: the config is fetched again after the video is found
        BelsarioContext.init(app);
        // After a new init, the config fetch waits on the looper, but the video is found before
        // any idle: videoInfo is already set while the state is still null. When idle delivers the
        // config, this class hands v1 to PlaybackHolder and ends.
        app.workflow.CastWorkflow second = new app.workflow.CastWorkflow();
        second.startDeepLink("v1", activity);
        assertEquals("v1", second.videoInfo.getGuid());
        assertNull(second.currentState);
        idle();
        assertEquals("v1", PlaybackHolder.getInstance().getRequestedVideo().getGuid());
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
    }

    @Test
    public void deepLinkEndsWhenConfigOrVideoFails() {
        video("v1", "Pilot", 60000);
        playback.CastWorkflow unknownVideo = new playback.CastWorkflow();
        // No metadata exists for "missing", so the lookup fails and the workflow ends with no
        // state and nothing active.
        unknownVideo.startDeepLink("missing", activity());
        idle();
        assertNull(unknownVideo.currentState);
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());

        AppCompatActivity activity = activity();
        // With the server unreachable, the init's fetch fails on the next idle and this deep link
        // ends.
        ConfigServer.reachable = false;
        BelsarioContext.init(app);
        playback.CastWorkflow noConfig = new playback.CastWorkflow();
        noConfig.startDeepLink("v1", activity);
        idle();
        assertNull(noConfig.currentState);
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());

        // a second deep link while the config is missing waits for it, whether the fetch is under way or failed
        BelsarioContext.init(app);
        app.workflow.CastWorkflow pending = new app.workflow.CastWorkflow();
        pending.startDeepLink("v1", activity);
        // Two deep links in a row on one workflow while the fetch fails: neither hands v1 to
        // PlaybackHolder without a config.
        pending.startDeepLink("v1", activity);
        idle();
        assertNull(PlaybackHolder.getInstance().getRequestedVideo());
        // The earlier failure does not end this link; it stays stateless and waits.
        noConfig.startDeepLink("v1", activity);
        idle();
        assertNull(noConfig.currentState);
        // Only after a later fetch succeeds does the waiting link reach HomeState.
        ConfigServer.reachable = true;
        BelsarioContext.init(app);
        idle();
        assertTrue(noConfig.currentState instanceof HomeState);
    }

    @Test
    public void postAuthenticationNeedsASignedInUser() {
        // With the default null user, this class does not start, yet it remains the active
        // workflow.
        app.workflow.CastWorkflow signedOut = new app.workflow.CastWorkflow();
        signedOut.startPostAuthentication(activity());
        assertTrue(!signedOut.isStarted());
        assertSame(signedOut, CardManager.getWorkflowManager().getActiveWorkflow());

        // With a signed-in user the playback class leaves no active workflow, and this holds even
        // before any idle.
        BelsarioContext.getInstance().setUserAuthenticationProvider(() -> "user-1");
        playback.CastWorkflow signedIn = new playback.CastWorkflow();
        signedIn.startPostAuthentication(activity());
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
    }

    @Test
    public void everyEntryRunsToItsEnd() {
        StandInTv tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        AppCompatActivity activity = activity();
        // From the cast icon, the only discovered TV is connected and the workflow ends.
        new playback.CastWorkflow().startFromCastIcon(activity);
        idle();
        assertEquals("tv-1", CardFactory.getInstance().getConnectedDevice().deviceId);
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
        new app.workflow.CastWorkflow().startFromObroZo(activity);
        idle();
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
        // After startFromObroZo on the playback class, the manager records CAST_BAR as the last
        // entry point.
        new playback.CastWorkflow().startFromObroZo(activity);
        idle();
        assertEquals(BaseCastWorkflow.EntryPointType.CAST_BAR, CardManager.getWorkflowManager().getLastWorkflowEntryPoint());

        // Disconnecting first gives startConnection something to do. A null device leaves no
        // workflow active, while the TV's DeviceInstance connects it.
        CardFactory.getInstance().disconnect(false);
        new playback.CastWorkflow().startConnection(null);
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
        new playback.CastWorkflow().startConnection(tv.getDeviceInfo());
        idle();
        assertEquals("tv-1", CardFactory.getInstance().getConnectedDevice().deviceId);

        SmartPlayOptions forceShow = new SmartPlayOptions();
        forceShow.smartPlayCardVisibility = SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow;
        new playback.CastWorkflow().startSmartPlay(activity, request(video("v1", "Pilot", 60000)), forceShow);
        // The card container is checked before any idle, so ForceShow shows it during
        // startSmartPlay itself.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vzb_card_container).getVisibility());
    }
}
