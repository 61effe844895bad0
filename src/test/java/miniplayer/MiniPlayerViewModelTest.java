/*
 * Starts a video on a connected TV with a MiniPlayerViewModel listening and plays it for one
 * second, then checks the status, the displayed duration and position, the title, subtitle and
 * casting texts, and the scale type mapping. The second test covers the fallbacks: a live stream,
 * an ignored status update, an empty title and a model with no session.
 */
package miniplayer;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import org.junit.Test;

import device.DeviceType;
import playback.PlaybackHolder;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import video.VideoInfo;

public class MiniPlayerViewModelTest extends SdkTest {
    /**
     * Shared no-op callback; the start result is never checked.
     */
    private static final ICommandCallback<Boolean> IGNORE = new ICommandCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
        }

        @Override
        public void onFailure(BelsarioError error) {
        }
    };

    private MiniPlayerViewModel playing(VideoInfo video) {
        StandInTv tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        connect(tv);
        MiniPlayerViewModel model = new MiniPlayerViewModel();
        // initSession runs before the video starts, so the model receives its status updates.
        model.initSession();
        PlaybackHolder.getInstance().setRequestedVideo(video, 0);
        PlaybackHolder.getInstance().startVideo(IGNORE);
        idle();
        idleFor(1000);
        return model;
    }

    @Test
    public void statusAndTextsFollowTheSession() {
        MiniPlayerViewModel model = playing(video("v1", "Pilot", 60000));
        VideoStatus status = model.getStatus().getValue();
        assertEquals(VideoStatus.PLAYER_STATE_PLAYING, status.getPlayerState());
        assertEquals(60000, model.getDisplayDuration(status));
        // 60000 ms from the video and 1000 ms from idleFor(1000).
        assertEquals(1000, model.getDisplayPosition(status));
        assertEquals("Pilot", model.resolveTitle(app));
        assertEquals("Pilot subtitle", model.resolveSubtitle(app));
        assertEquals("Casting to Den TV", model.getCastingToMessage(app));
        // Input 1 maps to CENTER_CROP, while -1 below maps to FIT_CENTER.
        assertEquals(ImageView.ScaleType.CENTER_CROP, model.toScaleType(1));
    }

    @Test
    public void zeroStatesLiveStreamsAndMissingTextsFallBack() throws Exception {
        VideoInfo untitled = video("v1", "", 60000);
        untitled.toJSON().put("live", true);
        MiniPlayerViewModel model = playing(untitled);
        VideoStatus live = model.getStatus().getValue();
        // For a live video both the displayed duration and position are 1.
        assertEquals(1, model.getDisplayDuration(live));
        assertEquals(1, model.getDisplayPosition(live));
        // This update is ignored: the stored status stays the live one.
        model.onVideoStatusUpdated(new VideoStatus(0, "", false, 5, 5));
        assertEquals(live, model.getStatus().getValue());
        // An empty title falls back to the casting message, and the subtitle resolves to empty.
        assertEquals("Casting to Den TV", model.resolveTitle(app));
        assertEquals("", model.resolveSubtitle(app));

        // A fresh model with no session and no TV uses the generic "Casting to TV".
        assertEquals("Casting to TV", new MiniPlayerViewModel().getCastingToMessage(app));
        assertEquals(ImageView.ScaleType.FIT_CENTER, model.toScaleType(-1));
    }
}
