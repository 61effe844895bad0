/*
 * Drives CastWorkflow smart play against one TV and checks how PlayVideoOnTvManager and its child
 * card state play a video, reuse it, switch cards, handle disconnects and finish.
 * ExtendedPlayerCard goes with PlayerCardV2Fragment and SecondaryPlayerCard with
 * MiniPlayerCardFragment. Values in the "layouts" config section decide whether a card is shown
 * for a new video and which card comes first or second. playedOn collects the screens each
 * request's callback reports, so its size counts reported plays.
 */
package playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.playercard.PlayerCardV2Fragment;
import connection.CardFactory;
import connection.ConnectionInfo;
import device.DeviceType;
import miniplayer.MiniPlayerCardFragment;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.R;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.sync.message.VideoStatusMessage;
import ui.CardManager;
import video.VideoInfo;

public class PlaybackTest extends SdkTest {
    /**
     * Each request's callback adds to it, so its size counts the plays reported across the whole
     * test.
     */
    private final List<BelsarioScreen> playedOn = new ArrayList<>();
    private AppCompatActivity activity;
    private StandInTv tv;

    /**
     * The activity and TV are made on the first call only, so later calls in a test share the TV,
     * whose status and position carry over; each call uses a new workflow, and a test can swap the
     * activity before calling.
     */
    private CastWorkflow play(VideoInfo video) {
        if (activity == null) {
            activity = activity();
            tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        }
        CastWorkflow workflow = new CastWorkflow();
        workflow.startSmartPlay(activity, new BelsarioRequest(video, 0, playedOn::add), new SmartPlayOptions());
        idle();
        return workflow;
    }

    /**
     * Turns the checked JSONException into an AssertionError so tests and loops can call it
     * without a throws clause.
     */
    private static void layout(String key, String value) {
        try {
            ConfigManager.getInstance().getSection("layouts").put(key, value);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first fragment of the type in the current activity, or null, so the same helper
     * reads a card or proves it is gone.
     */
    private <T extends Fragment> T card(Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void managerPlaysTheVideoShowsTheCardAndStopsAtTheEnd() {
        VideoInfo pilot = video("v1", "Pilot", 3000);
        CastWorkflow workflow = play(pilot);
        // The manager is the workflow's state and the card is the manager's state.
        PlayVideoOnTvManager manager = (PlayVideoOnTvManager) workflow.currentState;
        assertTrue(manager.currentState instanceof ExtendedPlayerCard);
        assertEquals("Pilot", card(PlayerCardV2Fragment.class).titledImage.getTitleView().getText().toString());
        // One play reported right after the start.
        assertEquals(1, playedOn.size());

        // 3000 ms plays the 3000 ms video to its end: the TV finishes, the manager clears its
        // state, the workflow ends and the card goes.
        idleFor(3000);
        assertEquals("FINISHED", tv.getStatus());
        assertNull(manager.currentState);
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
        assertNull(card(PlayerCardV2Fragment.class));

        // Playing the same video after it finished starts it again, and a second play is reported.
        play(pilot);
        assertEquals("PLAYING", tv.getStatus());
        assertEquals(2, playedOn.size());
    }

    @Test
    public void sameVideoIsReusedAndOtherAnswersFinishTheManager() {
        VideoInfo pilot = video("v1", "Pilot", 60000);
        play(pilot);
        // Two seconds played, then a new activity as if the host screen had been rebuilt.
        idleFor(2000);
        AppCompatActivity first = activity;
        activity = activity();
        CastWorkflow again = play(pilot);
        // The same video keeps its 2000 ms position instead of restarting, the card moves from the
        // old activity to the new one, and the play is still reported.
        assertEquals(2000, tv.getPosition());
        assertTrue(first.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(2, playedOn.size());
        assertTrue(again.currentState.currentState instanceof ExtendedPlayerCard);
        // Ends this workflow before the layout config changes.
        again.cleanUp();

        // With "no", v2 becomes the current video but the workflow ends without showing a card.
        layout("shouldShowPlayerCardForNewVideo", "no");
        CastWorkflow noCard = play(video("v2", "Second", 60000));
        assertEquals("v2", PlaybackHolder.getInstance().getCurrentVideo().getGuid());
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
        assertNull(card(PlayerCardV2Fragment.class));

        VideoInfo noStream = video("v3", "Broken", 1000);
        // Without streamUrl the TV reports FAILED, the current video is cleared and the workflow
        // ends.
        noStream.toJSON().remove("streamUrl");
        play(noStream);
        assertEquals("FAILED", tv.getStatus());
        assertNull(PlaybackHolder.getInstance().getCurrentVideo());
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
    }

    @Test
    public void cancelledStartFinishesQuietly() {
        CastWorkflow workflow = play(video("v1", "Pilot", 60000));
        // The first workflow is ended, then a manager with a pending v2 is wired in and started by
        // hand.
        workflow.cleanUp();
        PlaybackHolder.getInstance().setRequestedVideo(video("v2", "Second", 60000), 0);
        PlayVideoOnTvManager manager = new PlayVideoOnTvManager(workflow);
        workflow.start();
        workflow.currentState = manager;
        manager.start();
        // Clearing the pending video before the start completes leaves the manager unstarted and
        // v1 as the current video.
        PlaybackHolder.getInstance().clearPendingVideo();
        assertFalse(manager.isStarted());
        assertEquals("v1", PlaybackHolder.getInstance().getCurrentVideo().getGuid());
    }

    @Test
    public void endStatusesStopThePlayerOnce() {
        // Each row is a status and the second string sent with it; each one ends playback.
        for (String[] end : new String[][]{{"FAILED", "NONE"}, {"INTERRUPTED", "NONE"}, {"PAUSED_BY_AD", "INTERRUPTED"}}) {
            CastWorkflow workflow = play(video("v-" + end[0], end[0], 60000));
            PlayVideoOnTvManager manager = (PlayVideoOnTvManager) workflow.currentState;
            manager.onReceive(new VideoStatusMessage("status", "evt", end[0], end[1], null, 0, 0, false, false));
            assertNull(manager.currentState);
            assertFalse(manager.isStarted());
            // The same end message again, after the manager has stopped, must not throw.
            manager.onReceive(new VideoStatusMessage("status", "evt", end[0], end[1], null, 0, 0, false, false));
            workflow.cleanUp();
            // Cleanup and idle before the next row, so each play starts on a fresh workflow
            // against the same TV.
            idle();
        }
    }

    @Test
    public void extendedCardHandsOverAndFiltersHello() {
        CastWorkflow workflow = play(video("v1", "Pilot", 60000));
        ExtendedPlayerCard extended = (ExtendedPlayerCard) workflow.currentState.currentState;
        PlayerCardV2Fragment v2 = card(PlayerCardV2Fragment.class);
        idleFor(1000);
        // A "hello" message leaves the pause button shown, while the same PAUSED state in a
        // "status" message hides it.
        extended.onReceive(new VideoStatusMessage("hello", "req", "PAUSED", "NONE", null, 0, 0, false, false));
        assertTrue(v2.controlsStack.getControlsLayout().getPauseButton().isShown());
        extended.onReceive(new VideoStatusMessage("status", "evt", "PAUSED", "NONE", null, 0, 0, false, false));
        assertFalse(v2.controlsStack.getControlsLayout().getPauseButton().isShown());

        // With secondPlayerCard set to unextended, a second smart play on the same workflow swaps
        // the card type.
        layout("secondPlayerCard", "unextended");
        workflow.startSmartPlay(activity, new BelsarioRequest(video("v2", "Second", 60000), 0, playedOn::add), new SmartPlayOptions());
        // Main-looper tasks run one at a time until the manager has a child state, so the
        // ExtendedPlayerCard can be caught before idle hands over to SecondaryPlayerCard.
        while (!(workflow.currentState instanceof PlayVideoOnTvManager) || workflow.currentState.currentState == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(workflow.currentState.currentState instanceof ExtendedPlayerCard);
        idle();
        assertTrue(workflow.currentState.currentState instanceof SecondaryPlayerCard);
        assertTrue(card(MiniPlayerCardFragment.class) != null);
        assertNull(card(PlayerCardV2Fragment.class));
    }

    @Test
    public void unextendedCardRefreshesDisconnectsSwitchesAndExtends() {
        // firstPlayerCard set to unextended makes the first card a SecondaryPlayerCard with the
        // mini player.
        layout("firstPlayerCard", "unextended");
        CastWorkflow workflow = play(video("v1", "Pilot", 60000));
        SecondaryPlayerCard secondary = (SecondaryPlayerCard) workflow.currentState.currentState;
        MiniPlayerCardFragment mini = card(MiniPlayerCardFragment.class);
        assertTrue(mini.requireView().isShown());
        idleFor(1000);
        // After one second getProgress() / 10 equals 100 under integer division, so progress is
        // between 1000 and 1009.
        assertEquals(100, ((ProgressBar) mini.requireView().findViewById(R.id.vzb_mini_player_progress)).getProgress() / 10);

        // Extending switches to ExtendedPlayerCard; one more second puts the position at 0:02, and
        // the mini card is gone.
        secondary.userDidPressExtendPlayer();
        idleFor(1000);
        assertTrue(workflow.currentState.currentState instanceof ExtendedPlayerCard);
        assertEquals("0:02 / 1:00", card(PlayerCardV2Fragment.class).controlsStack.getPositionLayout().getPositionView().getText().toString());
        assertNull(card(MiniPlayerCardFragment.class));

        // firstPlayerCard is still unextended, so this play's child state is a
        // SecondaryPlayerCard.
        CastWorkflow toPhone = play(video("v2", "Second", 60000));
        ((SecondaryPlayerCard) toPhone.currentState.currentState).userDidPressDisconnect();
        idle();
        // Disconnecting during playback leaves the phone connected and the TV stopped with
        // STOPPED_ON_DISCONNECT.
        assertEquals(ConnectionInfo.Status.PHONE_CONNECTED, CardFactory.getInstance().getStatus());
        assertEquals("STOPPED_ON_DISCONNECT", tv.getStatus());
        assertNull(card(MiniPlayerCardFragment.class));
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());

        CastWorkflow disconnect = play(video("v3", "Third", 60000));
        TextView title = card(MiniPlayerCardFragment.class).requireView().findViewById(R.id.vzb_mini_player_title);
        assertEquals("Third", title.getText().toString());
        // Clearing the video empties the mini player title.
        PlaybackHolder.getInstance().clearVideo();
        idle();
        assertEquals("", title.getText().toString());
        ((SecondaryPlayerCard) disconnect.currentState.currentState).userDidPressDisconnect();
        // With the video cleared, the same disconnect button ends at DISCONNECTED rather than
        // PHONE_CONNECTED.
        assertEquals(ConnectionInfo.Status.DISCONNECTED, CardFactory.getInstance().getStatus());
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
    }
}
