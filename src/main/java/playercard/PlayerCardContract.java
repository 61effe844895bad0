/*
 * The two sides of one card. FullPlayerCard implements PlayerController and forwards each control
 * to the current session's video client. When the TV's current video changes, it calls
 * PlayerView.refreshVideo on the fragment it shows.
 */
package playercard;

import device.DeviceInstance;
import tv.belsario.sync.message.VideoStatusMessage;
import video.VideoInfo;

/**
 * The player card: its view (the card fragment) and its controller (the card state that drives the
 * TV).
 */
public interface PlayerCardContract {
    interface PlayerController {
        void showDeviceInfo(VideoInfo video, DeviceInstance device);

        void onPlay();

        void onPause();

        void onSeek(long position);

        void onStop();

        void onMute(boolean mute);
    }

    interface PlayerView {
        /**
         * FullPlayerCard calls this only while the fragment is resumed.
         */
        void refreshVideo();

        void onDurationChanged(long currentPosition, long duration);

        void onProgress(long currentPosition, long duration);

        void onPlaybackStopped();

        void onPlaybackEnded();

        void onStatusUpdate(VideoStatusMessage message);

        /** Cards that cover the whole screen hide the host's action bar. */
        default void hideActionBar() {
        }
    }
}
