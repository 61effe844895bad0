/*
 * Full player card that re-reads the layouts config on every video update and hands over to
 * SecondaryPlayerCard when the config calls for an unextended player. The config is looked up
 * under firstPlayerCard and secondPlayerCard, keyed on whether the current video is extended.
 * Video status messages other than hello requests go to the presenter.
 */
package playback;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

import player.FullPlayerCard;
import playercard.PlayerCardContract;
import state.StateManager;
import ui.CardManager;
import video.VideoInfo;

/**
 * Full player card that hands over to the unextended player card when the
 * layouts config asks for an unextended player.
 */
public class ExtendedPlayerCard extends FullPlayerCard {
    public ExtendedPlayerCard(StateManager parent) {
        super(parent);
    }

    @Override
    public void updateVideo(VideoInfo videoInfo, long videoPos) {
        // The base update runs first. The layout check that follows can then finish this card.
        super.updateVideo(videoInfo, videoPos);

        boolean isExtendedVideo = false;
        VideoInfo current = PlaybackHolder.getInstance().getCurrentVideo();
        if (current != null && current.isExtended()) {
            isExtendedVideo = true;
        }
        LayoutsConfig layoutConfig = CardManager.getLayoutsConfig();
        String firstPlayer = layoutConfig.getValue("firstPlayerCard", isExtendedVideo);
        String secondPlayer = layoutConfig.getValue("secondPlayerCard", isExtendedVideo);
        // The match is case-insensitive, and either key alone triggers the handover. For example,
        // firstPlayerCard "full" with secondPlayerCard "Unextended" still switches.
        boolean isFirstPlayerUnextended = firstPlayer.equalsIgnoreCase("unextended");
        boolean isSecondPlayerUnextended = secondPlayer.equalsIgnoreCase("unextended");

        if (isFirstPlayerUnextended || isSecondPlayerUnextended) {
            // collapsed is cleared before the handover.
            collapsed = false;

            // The parent PlayVideoOnTvManager sees a SecondaryPlayerCard handover and starts a
            // fresh SecondaryPlayerCard.
            onFinish(new SecondaryPlayerCard(this));
        }
    }


    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);

        // Ignore hello requests and pass other video status messages to the presenter
        if (message instanceof VideoStatusMessage) {
            if ("hello".equalsIgnoreCase(message.getName()) &&
                    "req".equalsIgnoreCase(message.getType())) {
                Logger.i(logTag, "onReceive - filtering hello requests");
                return;
            }

            // Presenter is cast to PlayerCardContract.PlayerView, which it must implement.
            if (presenter != null) {
                ((PlayerCardContract.PlayerView) presenter).onStatusUpdate((VideoStatusMessage) message);
            }
        }
    }
}
