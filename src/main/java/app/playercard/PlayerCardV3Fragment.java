/*
 * Shows a player card split into header, body and footer layouts, and passes user actions from
 * them to the presenter. The header holds the close and device-info buttons, the body holds
 * playback controls, position and thumbnail, and the footer holds title and subtitle. On each
 * resume, the fragment hides the activity's support action bar, reloads the current video from the
 * PlaybackHolder singleton, and sends the selected device from the CardFactory singleton to all
 * three sections. Status messages update only the body. Presenter calls are skipped whenever
 * getPresenter returns null.
 */
package app.playercard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import fragments.BasePresenterFragment;
import playercard.PlayerCardContract.PlayerController;
import playercard.PlayerCardContract.PlayerView;
import video.VideoInfo;
import connection.CardFactory;
import playback.PlaybackHolder;
import device.DeviceInstance;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.BodyPlayerLayout;
import tv.belsario.ui.presentations.views.FooterPlayerLayout;
import tv.belsario.ui.presentations.views.HeaderPlayerLayout;
import tv.belsario.ui.presentations.views.VideoControlsLayout;
import tv.belsario.ui.presentations.views.VideoPositionLayout;
import tv.belsario.utils.Logger;

/**
 * PlayerView made of a header, a body and a footer player layout
 */
public class PlayerCardV3Fragment extends BasePresenterFragment<PlayerController> implements PlayerView {

    /**
     * Tag used for every debug log line in this fragment.
     */
    public final static String LOG_TAG = "PlayerCardFragmentV3";

    /**
     * Each section is found by id in onViewCreated. Later code null-checks each one separately, so
     * a layout without a section still works for the other two.
     */
    public HeaderPlayerLayout headerLayout;
    public BodyPlayerLayout bodyLayout;
    public FooterPlayerLayout footerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_player_card_v3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener fields are assigned when the fragment is constructed, so they are non-null
        // when attached here.
        headerLayout = view.findViewById(R.id.header_player_layout);
        headerLayout.setOnCloseButtonClickListener(closeButtonClickListener);
        headerLayout.setOnDeviceInfoClickListener(deviceInfoClickListener);

        bodyLayout = view.findViewById(R.id.body_player_layout);
        bodyLayout.setOnVideoControlButtonClickListener(controlsListener);
        bodyLayout.setOnVideoPositionChangeListener(positionListener);

        // The footer gets no listeners. It only receives the device, title and subtitle.
        footerLayout = view.findViewById(R.id.footer_player_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden before refreshVideo runs, so it is hidden even when
        // refreshVideo ends up calling close.
        hideActionBar();
        refreshVideo();

        // The device is read once and the same instance goes to all three sections, so they cannot
        // show different devices after one resume.
        DeviceInstance device = CardFactory.getInstance().getSelectedDevice();
        if (headerLayout != null) {
            headerLayout.setDevice(device);
        }
        if (bodyLayout != null) {
            bodyLayout.setDevice(device);
        }
        if (footerLayout != null) {
            footerLayout.setDevice(device);
        }
    }

    /**
     * The cast assumes the host activity is an AppCompatActivity. Any other host throws
     * ClassCastException here.
     */
    @Override
    public void hideActionBar() {
        AppCompatActivity appCompat = (AppCompatActivity) getActivity();
        appCompat.getSupportActionBar().hide();
    }

    @Override
    public void refreshVideo() {
        VideoInfo video = PlaybackHolder.getInstance().getCurrentVideo();
        // Logs the video and body layout before branching, so the log shows which branch was taken
        // and whether the view existed.
        Logger.d(LOG_TAG, "updateUIForVideo current video = " + video + " body player layout = " + this.bodyLayout);
        // Unlike the two-part card, a missing view does not close the card. Only a null video
        // does, and missing sections are skipped one by one.
        if (video == null) {
            close();
        } else {
            /*
            Since Video is not null then  update details of Video in the Player
             */
            if (bodyLayout != null) {
                // The body shows the thumbnail, while the footer shows the text.
                bodyLayout.setImageUrl(video.getThumbnailUrl());
            }

            if (footerLayout != null) {
                footerLayout.setTitle(video.getTitle());
                footerLayout.setSubTitle(video.getSubtitle());
            }
        }
    }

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

    @Override
    public void onStatusUpdate(VideoStatusMessage message) {
        // The message goes only to the body, which is the only section with an updateStatus call.
        // Header and footer keep what resume and refreshVideo last set.
        if (message != null) {
            Logger.d(LOG_TAG, "updateStatus - imageURL " + message.getImageURL());
            if (bodyLayout != null) {
                bodyLayout.updateStatus(message);
            }
        }
    }

    /**
     * Declared final so the instance attached to the header in onViewCreated cannot be replaced
     * later. Both arguments are read from PlaybackHolder at click time.
     */
    public final View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerController controller = getPresenter();
            Logger.d(LOG_TAG, "Device info clicked - controller = " + controller);
            if (controller != null) {
                controller.showDeviceInfo(PlaybackHolder.getInstance().getCurrentVideo(), PlaybackHolder.getInstance().getDevice());
            }
        }
    };

    /**
     * Calls close directly with no presenter involved, so it works even when getPresenter would
     * return null.
     */
    public final View.OnClickListener closeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(LOG_TAG, "Close Button clicked");
            close();
        }
    };

    /**
     * Each callback forwards to the matching presenter method. A seek from the controls and a
     * change from the position layout both reach presenter.onSeek.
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
     * Attached to the body layout. Its calls go to the same onSeek as
     * controlsListener.onSeekRequested.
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
}
