/*
 * Runs the cast flow as a series of child states, picking the first state from the entry point
 * used and the next one when each child finishes. Most entry points call the base method, attach
 * the card overlay to the activity, reset the CardFactory singleton, and then call start followed
 * by startChild. onChildFinished turns the finished state and the state it suggests into the next
 * child, or ends the workflow. A deeplink does not start right away. loadVideo waits for both the
 * configuration and the fetched video info, and whichever callback completes the pair calls
 * startDeeplinkOnUi. PlaybackHolder and CardFactory are shared singletons that the other states
 * also read.
 */
package app.workflow;

import android.app.Activity;

import video.VideoInfo;
import state.StateManager;
import state.WorkflowLogTags;
import deeplink.DeeplinkState;
import smartplay.SmartPlayState;
import casticon.CastIconState;
import obrozo.ObroZoState;
import auth.UnauthenticatedState;
import card.AuthenticatedState;
import analytics.AnalyticsTracker;
import playback.PlaybackHolder;
import connection.CardFactory;
import device.DeviceInstance;
import ui.CardManager;
import workflow.BaseCastWorkflow;
import workflow.BaseCastWorkflow.EntryPointType;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CastWorkflow extends BaseCastWorkflow {

    /**
     * configRequested keeps a second config listener from being registered until the listener
     * removes itself. configReady and videoInfo are the two conditions a deeplink waits on.
     */
    public boolean configRequested;
    public boolean configReady;
    public VideoInfo videoInfo;

    public CastWorkflow() {
        super(null);
    }

    @Override
    public void startFromCastIcon(Activity activity) { //start CastWorkflow from Cast Icon
        super.startFromCastIcon(activity);
        AnalyticsTracker.trackEntry(null, EntryPointType.CAST_ICON);
        CardManager.getOverlay().attach(activity);
        // Clears any requested video, with position 0, so a request left over from an earlier run
        // does not carry into the cast-icon flow.
        PlaybackHolder.getInstance().setRequestedVideo(null, 0L);
        CardFactory.getInstance().reset();
        start();
        startChild(CastIconState.class);
    }

    @Override
    public void startFromObroZo(Activity activity) { //start CastWorkflow from Cast Bar
        // Same sequence as the cast-icon entry, but tracked as CAST_BAR and starting in
        // ObroZoState.
        super.startFromObroZo(activity);
        AnalyticsTracker.trackEntry(null, EntryPointType.CAST_BAR);
        CardManager.getOverlay().attach(activity);
        PlaybackHolder.getInstance().setRequestedVideo(null, 0L);
        CardFactory.getInstance().reset();
        start();
        startChild(ObroZoState.class);
    }

    @Override
    public void startSmartPlay(Activity activity, final BelsarioRequest request, SmartPlayOptions options) {
        super.startSmartPlay(activity, request, options);
        // The analytics call reads the request from PlaybackHolder, not from the request
        // parameter. Unlike the other entries, the requested video is not cleared here.
        AnalyticsTracker.trackEntry(PlaybackHolder.getInstance().getRequest(), EntryPointType.SMART_PLAY);
        CardManager.getOverlay().attach(activity);
        CardFactory.getInstance().reset();
        start();
        startChild(SmartPlayState.class);
    }

    @Override
    public void startDeepLink(String videoId, Activity activity) {

        super.startDeepLink(videoId, activity);
        CardManager.getOverlay().attach(activity);
        CardFactory.getInstance().reset();
        // Both wait flags are cleared so that a config or video from an earlier deeplink cannot
        // start this one early. configRequested is not reset, so a listener that is still
        // registered stays in charge of the config.
        configReady = false;
        videoInfo = null;

        // Nothing is started here. start and startChild run later in startDeeplinkOnUi.
        loadVideo(videoId);
    }

    @Override
    public void startConnection(DeviceInstance device) {
        super.startConnection(device);
        PlaybackHolder.getInstance().reset();
        CardFactory.getInstance().reset();
        // With no device, the flow goes straight to AuthenticatedState. With a device, the device
        // is stored in CardFactory, cast is marked active, and the flow begins in
        // UnauthenticatedState.
        if (device == null) {
            Logger.v(logTag, "\n");
            start();
            startChild(AuthenticatedState.class);
        } else {
            PlaybackHolder.getInstance().setCastActive(true);
            CardFactory.getInstance().setActive(false);
            CardFactory.getInstance().setDevice(device);
            Logger.v(logTag, "\n");
            start();
            startChild(UnauthenticatedState.class);
        }
    }

    @Override
    public void startPostAuthentication(Activity activity) {
        super.startPostAuthentication(activity);
        CardManager.getOverlay().attach(activity);
        // A null authentication status leaves the overlay attached but starts no state. Otherwise
        // a selected device leads to AuthenticatedState, and no device leads to
        // UnauthenticatedState.
        if (BelsarioContext.getInstance().getUserAuthenticationProvider().getUserAuthenticationStatus() != null) {
            if (CardFactory.getInstance().getSelectedDevice() != null) {
                start();
                startChild(AuthenticatedState.class);
            } else {
                start();
                startChild(UnauthenticatedState.class);
            }
        } else {
            Logger.d(logTag, "Not starting post auth workflow because user is not logged in");
        }
    }

    @Override
    public boolean onFinish(StateManager activeState) {
        // Only adds logging around the base result, which is returned unchanged.
        boolean streamFinished = super.onFinish(activeState);
        Logger.d(WorkflowLogTags.BASE_LOG_TAG, "\n");
        return streamFinished;
    }

    @Override
    public boolean onFailure() {
        boolean failed = super.onFailure();
        Logger.d(WorkflowLogTags.BASE_LOG_TAG, "\n");
        return failed;
    }

    @Override
    public boolean onChildFinished(StateManager nextState) {
        // When the base class declines the transition, no child is started and false is returned.
        if (!super.onChildFinished(nextState)) {
            return false;
        }

        // The four entry states all lead the same way. A null or AuthenticatedState suggestion
        // starts AuthenticatedState, an UnauthenticatedState suggestion starts that state, and any
        // other suggestion starts nothing.
        if (currentState instanceof CastIconState || currentState instanceof ObroZoState || currentState instanceof SmartPlayState || currentState instanceof DeeplinkState) {
            if (nextState == null || nextState instanceof AuthenticatedState) {
                startChild(AuthenticatedState.class);
            } else if (nextState instanceof UnauthenticatedState) {
                startChild(UnauthenticatedState.class);
            }
        } else if (currentState instanceof AuthenticatedState) {
            // Example: with no request and no current video, the workflow finishes. With a current
            // video, the video is cleared and UnauthenticatedState starts.
            if (PlaybackHolder.getInstance().getRequest() == null
                    && PlaybackHolder.getInstance().getCurrentVideo() == null) {
                onFinish();
            } else {
                if (PlaybackHolder.getInstance().getCurrentVideo() != null) {
                    PlaybackHolder.getInstance().clearVideo();
                }
                startChild(UnauthenticatedState.class);
            }
        } else if (currentState instanceof UnauthenticatedState) {
            // UnauthenticatedState is the last step: its finish ends the workflow whatever
            // nextState is. Any other current state starts nothing but still returns true.
            onFinish();
        }

        return true;
    }

    // The deeplink starts once both the config and the video info are available
    public final void loadVideo(final String videoId) {
        // In NO_CONFIG_MODE one listener at a time waits for the config. Outside it, config is
        // ready right away.
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configRequested) {
            // Registered only when no listener is pending. configRequested stays true until the
            // listener removes itself in either callback.
            Logger.d(logTag, "Config not available, adding config fetch listener");
            ICommandCallback<Boolean> configFetchListener = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (success) {
                        Logger.d(logTag, "On fetch config");
                        configReady = true;
                        // If the video arrived first, this callback completes the pair and starts
                        // the deeplink. Otherwise the video callback will see configReady and
                        // start it.
                        if (videoInfo != null) {
                            startDeeplinkOnUi();
                        }
                    } else {
                        Logger.d(logTag, "Failed to get config on Deeplink");
                        CastWorkflow.this.onFailure();
                    }
                    // Removing the listener and clearing configRequested lets a later loadVideo
                    // register a fresh listener.
                    BelsarioContext.getInstance().removeConfigFetchListener(this);
                    configRequested = false;
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, "Failed to get config on Deeplink: " + error.getMessage());

                    CastWorkflow.this.onFailure();
                    BelsarioContext.getInstance().removeConfigFetchListener(this);
                    configRequested = false;
                    // A failed fetch also calls cleanUp, while a fetch that reports false only
                    // calls onFailure.
                    CastWorkflow.this.cleanUp();
                }
            };

            BelsarioContext.getInstance().addConfigFetchListener(configFetchListener);
            configRequested = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(logTag, "Config is available");
            configReady = true;
        }

        // startDeepLink clears videoInfo, so each deeplink fetches its video once.
        if (videoInfo == null) {
            Logger.d(logTag, String.format("[%s] 1. get VideoInfo", videoId));
            VideoInfo video = new VideoInfo();
            video.fetch(videoId, new ICommandCallback<VideoInfo>() {
                @Override
                public void onSuccess(VideoInfo info) {
                    Logger.d(logTag, String.format("%s 1. got info for %s", videoId, info.getTitle()));
                    videoInfo = info;
                    // Example: if the config listener already set configReady, this callback
                    // starts the deeplink. If not, the config callback will start it when it sees
                    // a non-null videoInfo.
                    if (configReady) {
                        startDeeplinkOnUi();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, String.format("[%s] 1. failed to fetch videoInfo: %s", videoId, error.getMessage()));
                    // A failed video fetch fails the workflow and cleans up. configReady is left
                    // as is.
                    CastWorkflow.this.onFailure();
                    CastWorkflow.this.cleanUp();

                }
            });
        }
    }

    /**
     * Posts the start to the UI thread through AsyncManager. videoInfo is read when the Runnable
     * runs, not when it is posted.
     */
    public final void startDeeplinkOnUi() {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(logTag, "Starting deeplink");
                AnalyticsTracker.trackEntry(videoInfo, EntryPointType.DEEP_LINK);
                // The fetched video becomes the requested video at position 0 before DeeplinkState
                // starts, so that state can read it from PlaybackHolder.
                PlaybackHolder.getInstance().setRequestedVideo(videoInfo, 0L);
                CastWorkflow.this.start();
                CastWorkflow.this.startChild(DeeplinkState.class);
            }
        });
    }
}
