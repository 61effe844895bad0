/*
 * Shows the current video's title, subtitle and thumbnail, and passes user actions from a player
 * controls stack to the presenter. The listener fields exist from construction and are attached to
 * the views in onViewCreated. On resume, the fragment reads the current video from the
 * PlaybackHolder singleton and the selected device from the CardFactory singleton, and calls close
 * when there is no video. Every listener passes its action to the presenter only when getPresenter
 * returns non-null, so a click after the presenter is gone does nothing. Status messages go to
 * both the controls stack and the thumbnail loader.
 */
package app.playercard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fragments.BasePresenterFragment;
import playercard.PlayerCardContract.PlayerController;
import playercard.PlayerCardContract.PlayerView;
import video.VideoInfo;
import connection.CardFactory;
import playback.PlaybackHolder;
import imageloader.ThumbnailLoader;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.PlayerControlsStackView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.VideoControlsLayout;
import tv.belsario.ui.presentations.views.VideoPositionLayout;

public class PlayerCardV2Fragment extends BasePresenterFragment<PlayerController> implements PlayerView {

    /**
     * Set in onViewCreated; null until then, which refreshVideo treats the same as having no
     * video.
     */
    public TitledImageView titledImage;
    public PlayerControlsStackView controlsStack;
    /**
     * Created with the host activity in onViewCreated and shared with titledImage; onStatusUpdate
     * also passes status messages to it.
     */
    public ThumbnailLoader thumbnailLoader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_player_card_v2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is built before the image view so it can be handed over straight away on the
        // next lines.
        thumbnailLoader = new ThumbnailLoader(getActivity());
        titledImage = view.findViewById(R.id.playerCard_titledImageView);
        titledImage.setThumbnailLoader(thumbnailLoader);

        controlsStack = view.findViewById(R.id.playerCard_playerControlsStackView);
        // Field initializers run when the fragment is constructed, so the three listener fields
        // are already non-null here.
        controlsStack.setOnDeviceInfoClickListener(deviceInfoClickListener);
        controlsStack.setOnVideoControlButtonClickListener(controlsListener);
        controlsStack.setOnVideoPositionChangeListener(positionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android calls onViewCreated before onResume, so titledImage and controlsStack are set by
        // now. refreshVideo may call close, yet the device below is still set on the controls.
        refreshVideo();
        controlsStack.setDevice(CardFactory.getInstance().getSelectedDevice());
    }

    /**
     * Reads the video from PlaybackHolder on each call, so it shows whatever is current at that
     * moment, not a copy kept by the fragment.
     */
    @Override
    public void refreshVideo() {
        VideoInfo video = PlaybackHolder.getInstance().getCurrentVideo();
        // A missing image view closes the card just as a missing video does, so a call that comes
        // before the view exists also ends in close.
        if (video == null || titledImage == null) {
            close();
        } else {
            /*
            Since Video is not null then load Details of Video in the Player
             */
            titledImage.setTitle(video.getTitle());
            titledImage.setSubTitle(video.getSubtitle());
            titledImage.setImageUrl(video.getThumbnailUrl());
        }
    }

    public View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerController presenter = getPresenter();
            if (presenter != null) {
                // Both arguments come from PlaybackHolder when the click happens, not from what
                // the card last showed.
                presenter.showDeviceInfo(PlaybackHolder.getInstance().getCurrentVideo(), PlaybackHolder.getInstance().getDevice());
            }
        }
    };

    /**
     * Each callback maps one-to-one to a presenter method. A seek request from the controls and a
     * drag in the position layout both end in presenter.onSeek.
     */
    public VideoControlsLayout.OnVideoControlButtonClickListener controlsListener = new VideoControlsLayout.OnVideoControlButtonClickListener() {

        @Override
        public void onPlayClicked() {
            PlayerController presenter = getPresenter();
            if (presenter != null) {
                presenter.onPlay();
            }
        }

        @Override
        public void onPauseClicked() {
            PlayerController presenter = getPresenter();
            if (presenter != null) {
                presenter.onPause();
            }
        }

        @Override
        public void onSeekRequested(long newPosition) {
            PlayerController presenter = getPresenter();
            if (presenter != null) {
                presenter.onSeek(newPosition);
            }
        }

        @Override
        public void onStopClicked() {
            PlayerController presenter = getPresenter();
            if (presenter != null) {
                presenter.onStop();
            }
        }

        @Override
        public void onMuteToggled(boolean newMute) {
            PlayerController presenter = getPresenter();
            if (presenter != null) {
                presenter.onMute(newMute);
            }
        }
    };


    /**
     * Sends position changes to the same onSeek as controlsListener.onSeekRequested, so the
     * presenter cannot tell the two sources apart.
     */
    public VideoPositionLayout.OnVideoPositionChangeListener positionListener = new VideoPositionLayout.OnVideoPositionChangeListener() {
        @Override
        public void onPositionChanged(long newPosition) {
            PlayerController presenter = getPresenter();
            if (presenter != null) {
                presenter.onSeek(newPosition);
            }
        }
    };

    @Override
    public void onDurationChanged(long currentPosition, long duration) {

    }

    @Override
    public void onProgress(long currentPosition, long duration) {

    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onPlaybackEnded() {

    }

    /**
     * A null message is ignored. Each target is null-checked on its own, so a message that arrives
     * before onViewCreated is dropped without error.
     */
    @Override
    public void onStatusUpdate(VideoStatusMessage message) {
        if (message != null) {
            if (controlsStack != null) {
                controlsStack.updateStatus(message);
            }
            if (thumbnailLoader != null) {
                thumbnailLoader.onStatusUpdate(message);
            }
        }
    }
}
