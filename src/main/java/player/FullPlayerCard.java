/*
 * A card state that presents itself on start and finishes on stop. While it runs, it listens to
 * the messages PlaybackHolder hands on, keeping the last reported position. It also listens to the
 * holder's current-video broadcast, which asks the shown view to redraw. Control calls coming from
 * the view become commands on the current session's video client.
 */
package player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import java.util.function.Consumer;

import connection.CardFactory;
import device.DeviceInstance;
import playback.PlaybackHolder;
import playercard.PlayerCardContract;
import state.StateManager;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSession;
import tv.belsario.api.session.VideoClient;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;
import ui.CardManager;
import video.VideoInfo;

/**
 * The full player card: shows player card v2 or v3 for the video on the TV and drives the TV from
 * the card's controls. Stopping it ends it.
 */
public class FullPlayerCard extends ManagedCardState implements PlayerCardContract.PlayerController {
    /**
     * The position from the latest video status message; 0 until one arrives.
     */
    private long lastPosition;

    public FullPlayerCard(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        // present succeeds here because super.start has just marked the state started.
        present();
        return true;
    }

    @Override
    public boolean present() {
        if (!super.present()) {
            return false;
        }
        // The fragment returned by the overlay becomes the presenter, which CardState.stop later
        // removes.
        presenter = CardManager.getOverlay().showCard(this);
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }
        // Routes to the parent after super.stop has unregistered the receivers and removed the
        // card. When onFinish runs first, its own stop call reaches this line again. The finished
        // flag then makes this second onFinish return false, so the parent is told only once.
        onFinish();
        return true;
    }

    /** The video on the TV changed: the card shows it. */
    public void updateVideo(VideoInfo videoInfo, long videoPos) {
        Logger.v(logTag, "updateVideo " + videoInfo + " at " + videoPos);
        // The arguments are only logged. The view redraws only if it is a PlayerView and resumed;
        // otherwise the change is dropped.
        if (presenter instanceof PlayerCardContract.PlayerView && presenter.isResumed()) {
            ((PlayerCardContract.PlayerView) presenter).refreshVideo();
        }
    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
        // StateManager.start calls this, so messages reach the card only while it runs. This
        // receiver is removed in unregisterReceivers, while the local receiver goes with the
        // superclass's list.
        PlaybackHolder.getInstance().addReceiver(this);
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateVideo(PlaybackHolder.getInstance().getCurrentVideo(), lastPosition);
            }
        }, new IntentFilter(PlaybackHolder.ACTION_CURRENT_VIDEO_INFO_UPDATED));
    }

    @Override
    public void unregisterReceivers() {
        super.unregisterReceivers();
        PlaybackHolder.getInstance().removeReceiver(this);
    }

    @Override
    public void onReceive(SyncMessage message) {
        if (message instanceof VideoStatusMessage) {
            // Other messages are ignored here.
            lastPosition = ((VideoStatusMessage) message).getPosition();
        }
    }

    @Override
    public void showDeviceInfo(VideoInfo video, DeviceInstance device) {
        if (device != null) {
            // Shows "name: title", or just the name when there is no video; a null device shows
            // nothing.
            Toast.makeText(BelsarioContext.getInstance().getApplicationContext(),
                    device.friendlyName + (video == null ? "" : ": " + video.getTitle()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPlay() {
        drive(VideoClient::play);
    }

    @Override
    public void onPause() {
        drive(VideoClient::pause);
    }

    @Override
    public void onSeek(long position) {
        drive(client -> client.seek(position));
    }

    @Override
    public void onStop() {
        drive(VideoClient::stop);
    }

    @Override
    public void onMute(boolean mute) {
        drive(client -> client.setMute(mute));
    }

    /** Sends a command to the TV of the current session, if there is one. */
    private void drive(Consumer<VideoClient> command) {
        BelsarioSession session = CardFactory.getInstance().getCurrentSession();
        if (session != null) {
            // With no current session the command is dropped, and the view gets no error.
            command.accept(session.getVideoClient());
        }
    }
}
