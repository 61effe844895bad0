/*
 * Starts the requested video on the target device and then keeps a player card for it as its child
 * state. start() chooses one of three paths. A requested video whose guid differs from the current
 * one is started asynchronously with StartVideoCallback. A current video launches a player card
 * directly. Otherwise the state finishes. The callback's result decides among showing a player
 * card, dismissing the overlay, or handing over to FailedPlaybackState. While receivers are
 * registered, status messages arriving through a weakly held receiver stop the child player when
 * the video ends, fails or is interrupted. onChildFinished switches between the full and
 * unextended cards.
 */
package playback;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import connection.CardFactory;
import device.DeviceInstance;
import failure.FailedPlaybackState;
import player.FullPlayerCard;
import player.ManagedCardState;
import request.WorkflowState;
import state.StateManager;
import ui.CardManager;
import video.VideoInfo;

public class PlayVideoOnTvManager extends ManagedCardState {

    /**
     * Kept so onFinish and onFailure can release the callback's manager reference. A result
     * arriving after that finds null and only logs.
     */
    public StartVideoCallback startCallback;

    /**
     * Holds a strong manager reference that is read and replaced only through methods synchronized
     * on the callback instance. releaseManager sets it to null.
     */
    public static class StartVideoCallback implements ICommandCallback<Boolean> {

        public PlayVideoOnTvManager manager;

        public StartVideoCallback(PlayVideoOnTvManager manager) {
            this.manager = manager;
        }

        @Override
        public void onSuccess(Boolean started) {
            Logger.v("PlayVideoOnTVManagerV2", "StartVideoCallback onSuccess(" + started + ")");
            PlayVideoOnTvManager manager = getManager();
            if (manager != null) {
                manager.notifyPlayedOnTv();

                Logger.v("PlayVideoOnTVManagerV2", "Video successfully started");

                // Workflow State Decision based on Current Video Conditions
                boolean isExtendedVideo = false;
                VideoInfo current = PlaybackHolder.getInstance().getCurrentVideo();
                if (current != null && current.isExtended()) {
                    isExtendedVideo = true;
                }
                // "yes" (any case) shows a player card. Any other value dismisses the overlay and
                // finishes the state.
                String showPlayerCard = CardManager.getLayoutsConfig().getValue("shouldShowPlayerCardForNewVideo", isExtendedVideo);

                if (showPlayerCard.equalsIgnoreCase("yes")) {
                    manager.launchChildPlayer();
                } else {
                    CardManager.getOverlay().dismiss();
                    manager.onFinish();
                }
            } else {
                Logger.e("PlayVideoOnTVManagerV2", "Unable to proceed, manager reference is null");
            }
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            Logger.v("PlayVideoOnTVManagerV2", "StartVideoCallback onFailure(" + belsarioError + ")");
            PlayVideoOnTvManager manager = getManager();
            if (manager != null) {
                Logger.v("PlayVideoOnTVManagerV2", "Video failed to start");
                // A cancelled command finishes quietly. Any other error hands a
                // FailedPlaybackState to onFinish.
                if (belsarioError.getError().equals("COMMAND_CANCELLED")) {
                    Logger.v("PlayVideoOnTVManagerV2", "Called StartVideo");
                    CardManager.getOverlay().dismiss();
                    manager.onFinish();
                } else {
                    CardManager.getOverlay().dismiss();

                    manager.onFinish(new FailedPlaybackState(manager));
                }
            } else {
                Logger.e("PlayVideoOnTVManagerV2", "Unable to proceed, manager reference is null");
            }
        }

        /**
         * Synchronized on the callback, like setManager, so a release from onFinish or onFailure
         * and a read from a result callback do not overlap.
         */
        public final synchronized PlayVideoOnTvManager getManager() {
            return this.manager;
        }

        public void releaseManager() {
            this.setManager(null);
        }


        public final synchronized void setManager(PlayVideoOnTvManager manager) {
            this.manager = manager;
        }
    }


    /**
     * Wraps the manager in a WeakReference, so PlaybackHolder's receiver list does not keep it
     * reachable. Messages that arrive after it has been collected are dropped.
     */
    public static class WeakSyncReceiver implements SyncMessageEmitter.SyncMessageReceiver {
        public final WeakReference<PlayVideoOnTvManager> manager;

        public WeakSyncReceiver(@NonNull PlayVideoOnTvManager manager) {
            this.manager = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(SyncMessage message) {
            PlayVideoOnTvManager playVideoOnTvManager = manager.get();

            if (playVideoOnTvManager != null) {
                playVideoOnTvManager.onReceive(message);
            }
        }
    }


    /**
     * The same instance has to be passed to removeReceiver in unregisterReceivers.
     */
    public WeakSyncReceiver syncReceiver;
    /**
     * The latest VideoStatusMessage received, kept whether or not it stopped the player.
     */
    public VideoStatusMessage lastStatusMessage;

    public PlayVideoOnTvManager(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        DeviceInstance device = CardFactory.getInstance().getTargetDevice();
        // Without a target device the state fails but still returns true.
        if (device == null) {
            Logger.w(logTag, "device is null, so not going to show player card");
            onFailure();
            return true;
        }

        VideoInfo requestedVideo = PlaybackHolder.getInstance().getRequestedVideo();
        long requestedVideoTime = PlaybackHolder.getInstance().getRequestedPosition();

        VideoInfo currentVideo = PlaybackHolder.getInstance().getCurrentVideo();

        // Requested guid "A" with current guid "B" starts video "A". Requested "A" with current
        // "A" falls to the next branch and shows the running video without restarting it. A null
        // requested video with a current video also goes there. Both null finishes the state.
        if ((requestedVideo != null) && ((currentVideo == null) || (!currentVideo.getGuid().equals(requestedVideo.getGuid())))) {
            Logger.v(logTag, String.format("Starting video [\"%s\" %s on %s", requestedVideo.getTitle(), String.valueOf(requestedVideoTime), device.friendlyName));

            startCallback = new StartVideoCallback(this);
            PlaybackHolder.getInstance().startVideo(startCallback);
        } else if (currentVideo != null) {
            Logger.v(logTag, String.format("[\"%s\" on %s] Launching child", currentVideo.getTitle(), device.friendlyName));
            notifyPlayedOnTv();
            launchChildPlayer();

        } else {
            Logger.w(logTag, "Came to PlayVideoOnTVManager when both requested and current video is null");
            onFinish();
        }
        return true;
    }

    @Override
    public boolean onChildFinished(StateManager childState) {
        // FullPlayerCard covers ExtendedPlayerCard too. This is how SecondaryPlayerCard's extend
        // action, which hands over a plain FullPlayerCard, ends up as an ExtendedPlayerCard.
        if (childState instanceof FullPlayerCard) {
            startChild(ExtendedPlayerCard.class);
        } else if (childState instanceof SecondaryPlayerCard) {
            startChild(SecondaryPlayerCard.class);
        } else {
            // Pop back this state
            onFinish();
        }
        return true;
    }

    @Override
    public boolean onFinish(StateManager state) {
        // The release happens in both onFinish and onFailure, so a late StartVideoCallback result
        // cannot drive a finished state.
        if (startCallback != null) {
            startCallback.releaseManager();
        }
        return super.onFinish(state);
    }

    @Override
    public boolean onFailure() {
        if (startCallback != null) {
            startCallback.releaseManager();
        }
        return super.onFailure();
    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
        // A new weak receiver is created on each registration and kept in syncReceiver for
        // removal.
        syncReceiver = new WeakSyncReceiver(this);
        PlaybackHolder.getInstance().addReceiver(syncReceiver);
    }

    @Override
    public void unregisterReceivers() {
        super.unregisterReceivers();
        PlaybackHolder.getInstance().removeReceiver(syncReceiver);
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Stop the child player when the video has ended, failed or been interrupted
        if (message instanceof VideoStatusMessage) {
            lastStatusMessage = (VideoStatusMessage) message;

            if ("FINISHED".equals(lastStatusMessage.getVideoStatus()) ||
                    "FAILED".equals(lastStatusMessage.getVideoStatus()) ||
                    "INTERRUPTED".equals(lastStatusMessage.getVideoStatus()) ||
                    "INTERRUPTED".equals(lastStatusMessage.getAdStatus()) ||
                    "STOPPED_ON_DISCONNECT".equals(lastStatusMessage.getVideoStatus())) {
                // The log shows the ad status only when the video status is PAUSED_BY_AD. For
                // example, video status "PAUSED_BY_AD" with ad status "INTERRUPTED" logs "Video
                // INTERRUPTED".
                Logger.v(logTag, "Video " + ("PAUSED_BY_AD".equals(lastStatusMessage.getVideoStatus()) ?  lastStatusMessage.getAdStatus() : lastStatusMessage.getVideoStatus()));

                // Stop the underlying player since the video finished or failed
                StateManager player = currentState;
                if (player != null) {
                    player.stop();
                    // Clearing currentState makes a later terminal message skip the stop, because
                    // the null check then fails.
                    currentState = null;
                }
            }
        }
    }

    // Helper Methods

    public final void launchChildPlayer() {

        // Workflow State Decision based on Current Video Conditions
        boolean isExtendedVideo = false;

        VideoInfo current = PlaybackHolder.getInstance().getCurrentVideo();
        if (current != null && current.isExtended()) {
            isExtendedVideo = true;
        }

        // Only firstPlayerCard is consulted here. "unextended" (any case) picks
        // SecondaryPlayerCard, and any other value picks ExtendedPlayerCard.
        String firstPlayer = CardManager.getLayoutsConfig().getValue("firstPlayerCard", isExtendedVideo);

        if (firstPlayer.equalsIgnoreCase("unextended")) {
            Logger.v(logTag, "In launchChild - starting unextended player");
            startChild(SecondaryPlayerCard.class);
        } else {
            Logger.v(logTag, "In launchChild - starting full player card");
            startChild(ExtendedPlayerCard.class);
        }
    }

    public final void notifyPlayedOnTv() {
        // Invoke the callback of the requested command if there is one
        WorkflowState activeState = CardManager.getWorkflowManager().getActiveState();
        // Nothing is reported when no workflow state is active.
        if (activeState == null) {
            return;
        }

        BelsarioRequest requested = activeState.getRequest();
        if (requested != null && requested.getCallback() != null) {
            // The screen comes from the current session when there is one, otherwise from a new
            // BelsarioScreen built on the screen device. With neither, didPlayOnTV is not called.
            BelsarioScreen screen = null;
            if (BelsarioContext.getInstance().getSessionManager() != null
                    && BelsarioContext.getInstance().getSessionManager().getCurrentSession() != null) {
                screen = BelsarioContext.getInstance().getSessionManager().getCurrentSession().getBelsarioScreen();
            } else if (CardFactory.getInstance().getScreenDevice() != null) {
                screen = new BelsarioScreen(CardFactory.getInstance().getScreenDevice());
            }
            if (screen != null) {
                requested.getCallback().didPlayOnTV(screen);
            }
        } else {
            Logger.v("PlayVideoOnTVManagerV2", "In didPlayOnTV -- unexpected requested");
        }
    }
}
