/*
 * Routes every host entry point (smart help, cast icon, ObroZo bar, smart play, deep link,
 * connection, post authentication) into a first child state, and in onChildFinished picks the next
 * state from the state that just finished and the type of the state it handed over. Most entry
 * points attach the card overlay to the host activity and reset CardFactory, and some also reset
 * PlaybackHolder, before calling start() and then startChild. A deep link waits for two
 * asynchronous results, config availability and the fetched VideoInfo, and the configAvailable and
 * videoInfo fields let whichever callback sees both present call startDeepLinkPlayback. The
 * PlaybackHolder and CardFactory singletons carry the video and connection state that the
 * transition rules read.
 */
package playback;

import android.app.Activity;

import androidx.annotation.NonNull;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

import analytics.AnalyticsTracker;
import auth.UnauthenticatedState;
import card.AuthenticatedState;
import obrozo.ObroZoState;
import casticon.CastIconState;
import connection.CardFactory;
import connection.ConnectionInfo;
import deeplink.DeeplinkState;
import device.DeviceInstance;
import home.CardLayout;
import home.HomeState;
import smarthelp.SmartHelpState;
import smartplay.SmartPlayState;
import state.StateManager;
import state.WorkflowLogTags;
import ui.CardManager;
import video.VideoInfo;
import workflow.BaseCastWorkflow;

/**
 * Workflow that starts the first state for each entry point and picks the
 * next state when a child state finishes.
 */
public class CastWorkflow extends BaseCastWorkflow {
    // ------------------------------------------------------------------------
    // Fields

    public VideoInfo videoInfo;
    /**
     * Set true either when the config mode is already something other than NO_CONFIG_MODE or when
     * the config fetch callback reports success. startDeepLink resets it to false, and together
     * with videoInfo it gates startDeepLinkPlayback.
     */
    public boolean configAvailable;
    /**
     * Keeps prepareDeepLink from registering a second config callback while still in
     * NO_CONFIG_MODE. The callback clears it when it removes itself.
     */
    public boolean configFetchRequested;

    // ------------------------------------------------------------------------
    // Lifecycle

    public CastWorkflow() {
        super(null);
    }

    // ------------------------------------------------------------------------
    // Actions


    /*
     * Smart Help related tasks in this method
     */
    @Override
    public void startSmartHelp(@NonNull SmartHelpOptions options, Activity hostActivity) {
        super.startSmartHelp(options, hostActivity);
        CardManager.getOverlay().attach(hostActivity);
        // start() on the workflow always runs before startChild, here and in every other entry
        // point.
        start();
        startChild(SmartHelpState.class);
    }

    /*
     * Cast Button related tasks in this method
     */
    @Override
    public void startFromCastIcon(Activity hostActivity) {
        super.startFromCastIcon(hostActivity);

        AnalyticsTracker.trackEntry(null, EntryPointType.CAST_ICON);

        CardManager.getOverlay().attach(hostActivity);
        // Clears any requested video with position 0, so this entry starts without a video to play
        // and PlayVideoOnTvManager can continue only with a current video.
        PlaybackHolder.getInstance().setRequestedVideo(null, 0);
        CardFactory.getInstance().reset();

        start();
        startChild(ObroZoState.class);
    }

    @Override
    public void startFromObroZo(Activity hostActivity) {
        super.startFromObroZo(hostActivity);

        AnalyticsTracker.trackEntry(null, EntryPointType.CAST_BAR);

        CardManager.getOverlay().attach(hostActivity);
        PlaybackHolder.getInstance().setRequestedVideo(null, 0);
        CardFactory.getInstance().reset();

        start();
        startChild(CastIconState.class);
    }

    @Override
    public void startSmartPlay(Activity hostActivity, BelsarioRequest belsarioRequest, SmartPlayOptions options) {

        super.startSmartPlay(hostActivity, belsarioRequest, options);

        // Tracks whatever requested video PlaybackHolder holds at this point, after the base call
        // has run.
        AnalyticsTracker.trackEntry(PlaybackHolder.getInstance().getRequestedVideo(), EntryPointType.SMART_PLAY);

        CardManager.getOverlay().attach(hostActivity);

        CardFactory.getInstance().reset();

        // Only ForceShow shows the workflow's layout at once, unanchored, before SmartPlayState
        // starts. Other visibility values leave the card to the states.
        if (options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            CardManager.getWorkflowManager().forState(this).getLayout().show(CardLayout.Anchor.None, true);
        }

        start();

        startChild(SmartPlayState.class);

    }

    @Override
    public void startDeepLink(String deepLink, Activity hostActivity) {

        super.startDeepLink(deepLink, hostActivity);
        CardManager.getOverlay().attach(hostActivity);
        CardFactory.getInstance().reset();
        // Clears the previous deep link's flag and video, so stale values cannot start playback
        // for this link. A null videoInfo also makes prepareDeepLink fetch the video again.
        configAvailable = false;
        videoInfo = null;
        prepareDeepLink(deepLink);
    }

    /**
     * Starts the connect workflow.
     * @param device The device to connect to, or null to start without a device.
     */
    @Override
    public void startConnection(DeviceInstance device) {
        super.startConnection(device);

        // Reset the video session
        PlaybackHolder.getInstance().reset();

        CardFactory.getInstance().reset();

        // Without a device the workflow goes straight to AuthenticatedState. With a device it
        // marks the session as connecting, drops any existing connection, connects to the new
        // device and begins at UnauthenticatedState.
        if (device == null) {

            Logger.v(logTag, "\n");
            start();
            startChild(AuthenticatedState.class);

        } else {

            PlaybackHolder.getInstance().setConnecting(true);

            CardFactory.getInstance().disconnect(false);
            CardFactory.getInstance().connect(device);

            Logger.v(logTag, "\n");
            start();
            startChild(UnauthenticatedState.class);
        }
    }

    /**
     * Starts the post authentication workflow when the user is logged in.
     * @param hostActivity
     */
    @Override
    public void startPostAuthentication(Activity hostActivity) {
        super.startPostAuthentication(hostActivity);
        CardManager.getOverlay().attach(hostActivity);

        // Any non-null authentication status counts as logged in. An existing session then selects
        // AuthenticatedState and no session selects UnauthenticatedState. Otherwise the workflow
        // is not started at all.
        if (BelsarioContext.getInstance().getUserAuthenticationProvider().getUserAuthenticationStatus() != null) {
            if (CardFactory.getInstance().getCurrentSession() != null) {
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
    public boolean onFinish(StateManager state) {
        // Adds only a log line and returns the base result unchanged.
        boolean success = super.onFinish(state);
        Logger.d(WorkflowLogTags.BASE_LOG_TAG, "\n");
        return success;
    }

    @Override
    public boolean onFailure() {
        boolean success = super.onFailure();
        Logger.d(WorkflowLogTags.BASE_LOG_TAG, "\n");
        return success;
    }

    @Override
    public boolean onChildFinished(StateManager childState) {
        // When the base class rejects the finish, no transition is made and false is passed up.
        if (!super.onChildFinished(childState)) {
            return false;
        }

        // Under smart help only a HomeState handover continues, by starting a fresh HomeState. Any
        // other handover ends the workflow.
        if (currentState instanceof SmartHelpState) {
            if (childState instanceof HomeState) {
                startChild(HomeState.class);
            } else {
                onFinish();
            }
            return true;
        }

        // childState is only type-tested, and a new instance of the matching class is started. For
        // example, when ObroZoState finishes with a null handover, HomeState starts. A handover of
        // any other type starts nothing but still returns true.
        if ((currentState instanceof ObroZoState) ||
                (currentState instanceof CastIconState) ||
                (currentState instanceof SmartPlayState) ||
                (currentState instanceof DeeplinkState)) {
            if (childState == null || childState instanceof HomeState) {
                startChild(HomeState.class);
            } else if (childState instanceof PlayVideoOnTvManager) {
                startChild(PlayVideoOnTvManager.class);
            } else if (childState instanceof UnauthenticatedState) {
                startChild(UnauthenticatedState.class);
            }
            return true;
        }

        // From home, a null or AuthenticatedState handover leads to AuthenticatedState and an
        // UnauthenticatedState handover leads to UnauthenticatedState.
        if (currentState instanceof HomeState) {
            if (childState == null || childState instanceof AuthenticatedState) {
                startChild(AuthenticatedState.class);
            } else if (childState instanceof UnauthenticatedState) {
                startChild(UnauthenticatedState.class);
            }
            return true;
        }

        if (currentState instanceof AuthenticatedState) {
            // A phone connection takes priority over a connected device. Any pending video is
            // dropped before PlayVideoOnTvManager starts.
            if (CardFactory.getInstance().getStatus() == ConnectionInfo.Status.PHONE_CONNECTED) {
                startChild(UnauthenticatedState.class);
            } else if (CardFactory.getInstance().getConnectedDevice() != null) {
                if (PlaybackHolder.getInstance().getPendingVideo() != null) {
                    PlaybackHolder.getInstance().clearPendingVideo();
                }
                startChild(PlayVideoOnTvManager.class);
            } else {
                // With no phone connection and no connected device there is nothing to play on, so
                // the workflow finishes.
                onFinish();
            }
            return true;
        }

        if (currentState instanceof PlayVideoOnTvManager) {
            // While a video is still requested or playing, the flow returns to
            // UnauthenticatedState. With neither, the workflow ends.
            if (PlaybackHolder.getInstance().getRequestedVideo() != null || PlaybackHolder.getInstance().getCurrentVideo() != null) {
                startChild(UnauthenticatedState.class);
            } else {
                onFinish();
            }
            return true;
        }

        if (currentState instanceof UnauthenticatedState) {
            onFinish();
            return true;
        }

        // A current state not matched above returns true without starting anything.
        return true;
    }

    // ------------------------------------------------------------------------
    // Deep link methods

    public final void prepareDeepLink(final String deepLink) {
        // While in NO_CONFIG_MODE with a callback already registered, neither branch runs, and the
        // pending callback is left to set configAvailable.
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configFetchRequested) {
            Logger.d(logTag, "Config not available, adding config fetch listener");
            ICommandCallback<Boolean> configCallback = new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean success) {
                    // A false result fails the workflow just like an error does, but unlike
                    // onFailure below it does not call cleanUp.
                    if (success) {
                        Logger.d(logTag, "On fetch config");
                        configAvailable = true;
                        if (videoInfo != null) {
                            startDeepLinkPlayback();
                        }
                    } else {
                        Logger.d(logTag, "Failed to get config on Deeplink");
                        CastWorkflow.this.onFailure();
                    }
                    // Both callback paths remove the listener and clear configFetchRequested, so a
                    // later deep link in NO_CONFIG_MODE can register again.
                    BelsarioContext.getInstance().removeConfigFetchListener(this);
                    configFetchRequested = false;
                }

                @Override
                public void onFailure(BelsarioError belsarioError) {
                    Logger.d(logTag, "Failed to get config on Deeplink: " + belsarioError.getMessage());
                    CastWorkflow.this.onFailure();
                    BelsarioContext.getInstance().removeConfigFetchListener(this);
                    configFetchRequested = false;
                    cleanUp();
                }
            };
            BelsarioContext.getInstance().addConfigFetchListener(configCallback);
            configFetchRequested = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(logTag, "Config is available");
            configAvailable = true;
        }
        // Fetches only when no video is held. On success playback starts at once if config is
        // ready, and otherwise the config callback starts it once the config arrives.
        if (videoInfo == null) {
            Logger.d(logTag, String.format("[%s] 1. get VideoInfo", deepLink));
            new VideoInfo().fetch(deepLink, new ICommandCallback<VideoInfo>() {
                @Override
                public void onSuccess(VideoInfo videoInfo) {
                    Logger.d(logTag, String.format("%s 1. got info for %s", deepLink, videoInfo.getTitle()));
                    CastWorkflow.this.videoInfo = videoInfo;
                    if (configAvailable) {
                        startDeepLinkPlayback();
                    }
                }

                @Override
                public void onFailure(BelsarioError belsarioError) {
                    Logger.d(logTag, String.format("[%s] 1. failed to fetch videoInfo: %s", deepLink, belsarioError.getMessage()));
                    CastWorkflow.this.onFailure();
                    cleanUp();
                }
            });
        }
    }

    public final void startDeepLinkPlayback() {
        // The state changes are posted through AsyncManager.runOnUI rather than run directly on
        // the thread of whichever callback triggered them.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(logTag, "Starting deeplink");
                AnalyticsTracker.trackEntry(videoInfo, EntryPointType.DEEP_LINK);
                // Position 0 means the deep-linked video is requested from its start, and
                // DeeplinkState reads it from PlaybackHolder.
                PlaybackHolder.getInstance().setRequestedVideo(videoInfo, 0);
                start();
                startChild(DeeplinkState.class);
            }
        });
    }

}
