package playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import tv.belsario.utils.Logger;

import config.CastConfig;
import connection.CardFactory;
import device.DeviceInstance;
import miniplayer.DeviceSyncSupport;
import miniplayer.SyncController;
import player.FullPlayerCard;
import state.CardState;
import state.StateManager;
import ui.CardManager;
import video.VideoInfo;

/**
 * State of the unextended player card.
 */
public class SecondaryPlayerCard extends CardState implements DeviceSyncSupport.Host {

    public SecondaryPlayerCard(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean present() {
        if (!super.present()) {
            return false;
        }

        // The presenter is later cast to SyncController and DeviceSyncSupport.Presenter, so the
        // card shown has to implement both.
        presenter = CardManager.getOverlay().showCard(this);

        boolean isExtendedVideo = false;
        VideoInfo current = PlaybackHolder.getInstance().getCurrentVideo();
        if (current != null && current.isExtended()) {
            isExtendedVideo = true;
        }
        String secondPlayer = CardManager.getLayoutsConfig().getValue("secondPlayerCard", isExtendedVideo);

        // Animate the card in when no second player card layout is configured
        if (TextUtils.isEmpty(secondPlayer)) {
            SyncController controller = (SyncController) presenter;
            controller.animateIn();
        }

        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        present();

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }

        // Always pop this state immediately
        onFinish();

        return true;
    }

    /**
     * Setup some receivers to receive messages about events on the phone
     */
    @Override
    public void registerReceivers() {
        super.registerReceivers();

        // Intent receiver for current video info updates
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshCurrentVideo();
            }
        }, new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));

        // Intent receiver for device changes
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshSelectedDevice();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
    }

    @Override
    public void userDidPressDisconnect() {
        // Playback moves to the phone only while a video is playing and the config allows it.
        // Otherwise the session is disconnected and this state is popped.
        if (PlaybackHolder.getInstance().getCurrentVideo() != null && CastConfig.getInstance().canSwitchToPhone()) {
            Logger.v(logTag, "Switching to phone ...");

            // Switch playback to the phone
            CardManager.getWorkflowManager().getPlaybackController().switchTo(DeviceInstance.getPhoneDevice());
        } else {
            Logger.v(logTag, "Disconnecting ...");

            // Disconnect the session
            CardFactory.getInstance().disconnect(false);
            // Pop this state from the stack
            onFinish();
        }
    }

    @Override
    public void userDidPressExtendPlayer() {
        Logger.v(logTag, "In userDidPressExtendPlayer ...");

        // Cleared before this state is replaced by the full player card.
        collapsed = false;

        onFinish(new FullPlayerCard(this));
    }

    // Helper methods

    /**
     * Refresh the video being shown
     */
    public final void refreshCurrentVideo() {
        if (presenter != null) {
            ((DeviceSyncSupport.Presenter) presenter).refreshVideo();
        }
    }

    /**
     * Refresh the info of the selected device
     */
    public final void refreshSelectedDevice() {
        if (presenter != null) {
            ((DeviceSyncSupport.Presenter) presenter).refreshDevice();
        }
    }
}
