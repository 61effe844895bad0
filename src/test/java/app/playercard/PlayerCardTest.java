/*
 * Opens player cards through a smart play workflow and checks that the V2 and V3 cards show the
 * video and the TV, that their buttons change the TV's status and mute, and that the close and
 * stop buttons remove the card. The third test shows a card with no presenter ignores clicks and
 * works again once the presenter is restored. open() keeps the activity and TV in fields that the
 * tests read afterwards.
 */
package app.playercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import device.DeviceType;
import playback.CastWorkflow;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartPlayOptions;
import ui.CardManager;
import video.VideoInfo;

public class PlayerCardTest extends SdkTest {
    private AppCompatActivity activity;
    private StandInTv tv;

    /**
     * Each call makes a new activity and TV, starts smart play at position 0, then plays one more
     * second, so the position reads 0:01. It returns the first fragment of the given class, or
     * null when there is none.
     */
    private <T extends Fragment> T open(Class<T> card, VideoInfo video) {
        activity = activity();
        tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        new CastWorkflow().startSmartPlay(activity, new BelsarioRequest(video, 0, null), new SmartPlayOptions());
        idle();
        idleFor(1000);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (card.isInstance(fragment)) {
                return card.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void v2ShowsTheVideoAndDrivesTheTv() throws Exception {
        // A 4x4 PNG written to a temp file gives the thumbnail URL something real to load from a
        // file URI.
        File thumbnail = File.createTempFile("thumb", ".png");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoInfo pilot = video("v1", "Pilot", 60000);
        pilot.toJSON().put("thumbnailUrl", thumbnail.toURI().toString());
        PlayerCardV2Fragment v2 = open(PlayerCardV2Fragment.class, pilot);
        // The image loads asynchronously, so the test polls instead of asserting at once.
        await(() -> v2.titledImage.getImageView().getDrawable() != null);
        assertEquals("Pilot", v2.titledImage.getTitleView().getText().toString());
        // video("v1", "Pilot", ...) yields the subtitle "Pilot subtitle".
        assertEquals("Pilot subtitle", v2.titledImage.getSubtitleView().getText().toString());
        assertEquals("Den TV", v2.controlsStack.getDeviceNameView().getText().toString());
        // 1000 ms of play against a 60000 ms duration, shown as m:ss: "0:01 / 1:00".
        assertEquals("0:01 / 1:00", v2.controlsStack.getPositionLayout().getPositionView().getText().toString());

        v2.controlsStack.getControlsLayout().getPauseButton().performClick();
        idle();
        assertEquals("PAUSED", tv.getStatus());
        // Once paused, the play button is shown in place of pause.
        assertTrue(v2.controlsStack.getControlsLayout().getPlayButton().isShown());
        v2.controlsStack.getControlsLayout().getMuteButton().performClick();
        idle();
        assertTrue(tv.isMuted());
    }

    @Test
    public void v3HidesTheActionBarDrivesTheTvAndCloses() throws JSONException {
        VideoInfo extended = video("v1", "Pilot", 60000);
        // Setting extended to true is what makes open find a PlayerCardV3Fragment, which hides the
        // action bar.
        extended.toJSON().put("extended", true);
        PlayerCardV3Fragment v3 = open(PlayerCardV3Fragment.class, extended);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals("Pilot", v3.footerLayout.getTitleView().getText().toString());
        assertEquals("Den TV", v3.headerLayout.getDeviceNameView().getText().toString());

        v3.bodyLayout.getControlsLayout().getPauseButton().performClick();
        idle();
        assertEquals("PAUSED", tv.getStatus());

        v3.headerLayout.getCloseButton().performClick();
        idle();
        // Close removes the card and ends the workflow, so no workflow is active afterwards.
        assertFalse(v3.isAdded());
        assertNull(CardManager.getWorkflowManager().getActiveWorkflow());
    }

    @Test
    public void cardFollowsItsPresenterAndVideo() {
        PlayerCardV2Fragment v2 = open(PlayerCardV2Fragment.class, video("v1", "Pilot", 60000));
        Object presenter = v2.getPresenter();
        // Without a presenter the pause click never reaches the TV, which stays PLAYING.
        v2.setPresenter(null);
        v2.controlsStack.getControlsLayout().getPauseButton().performClick();
        idle();
        assertEquals("PLAYING", tv.getStatus());

        // Restoring the presenter makes stop reach the TV and also removes the card.
        v2.setPresenter((playercard.PlayerCardContract.PlayerController) presenter);
        v2.controlsStack.getControlsLayout().getStopButton().performClick();
        idle();
        assertEquals("STOPPED", tv.getStatus());
        assertFalse(v2.isAdded());
    }
}
