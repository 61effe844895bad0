/*
 * Root state of a cast flow: every entry method writes its entry point into the workflow state and
 * registers this workflow with the workflow manager as the active one, and subclasses override
 * these methods to move on to their first state. startSmartPlay also keeps the request and options
 * in the workflow state and publishes the request through the PlaybackHolder singleton. cleanUp
 * undoes this in order: child states first, then the overlay, then the manager is told the
 * workflow finished.
 */
package workflow;

import android.app.Activity;

import androidx.annotation.NonNull;

import device.DeviceInstance;
import playback.PlaybackHolder;
import request.WorkflowState;
import state.StateManager;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import ui.CardManager;

/**
 * A cast workflow: the root state of a flow. Each entry point records itself in the workflow state
 * and tells the workflow manager that this workflow is the active one; subclasses then start their
 * first state.
 */
public abstract class BaseCastWorkflow extends StateManager {
    /**
     * enter stores name(), so renaming a constant changes the string recorded in WorkflowState.
     */
    public enum EntryPointType {
        NONE,
        CAST_ICON,
        CAST_BAR,
        SMART_PLAY,
        SMART_HELP,
        DEEP_LINK,
        CONNECTION,
        POST_AUTHENTICATION
    }

    /**
     * One per workflow, created with it and filled in by the entry methods.
     */
    protected final WorkflowState workflowState = new WorkflowState();

    public BaseCastWorkflow(StateManager parent) {
        super(parent);
    }

    public WorkflowState getWorkflowState() {
        return workflowState;
    }

    /** Starts the workflow as the host app's flows do: from the cast icon. */
    public void start(Activity activity) {
        // Goes through startFromCastIcon, so a plain start records CAST_ICON.
        startFromCastIcon(activity);
    }

    public void startFromCastIcon(Activity activity) {
        enter(EntryPointType.CAST_ICON);
    }

    public void startFromObroZo(Activity activity) {
        enter(EntryPointType.CAST_BAR);
    }

    /** Stores the request in PlaybackHolder, where the states read it. */
    public void startSmartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions options) {
        // enter runs first, so the workflow is already active when the request is stored.
        enter(EntryPointType.SMART_PLAY);
        workflowState.setRequest(request);
        workflowState.setSmartPlayOptions(options);
        // The holder is a singleton, so a later startSmartPlay on any workflow replaces the
        // request the states read.
        PlaybackHolder.getInstance().setRequest(request);
    }

    public void startSmartHelp(@NonNull SmartHelpOptions options, Activity activity) {
        enter(EntryPointType.SMART_HELP);
    }

    public void startDeepLink(String deepLink, Activity activity) {
        enter(EntryPointType.DEEP_LINK);
    }

    public void startConnection(DeviceInstance device) {
        enter(EntryPointType.CONNECTION);
    }

    public void startPostAuthentication(Activity activity) {
        enter(EntryPointType.POST_AUTHENTICATION);
    }

    /** Ends the workflow: its states stop, its cards go, and it stops being the active one. */
    @Override
    public void cleanUp() {
        // Child states stop before the overlay is dismissed and before the manager drops this
        // workflow.
        super.cleanUp();
        CardManager.getOverlay().dismiss();
        CardManager.getWorkflowManager().workflowFinished(this);
    }

    /**
     * Every entry method comes through here; the name is recorded before the workflow becomes
     * active.
     */
    private void enter(EntryPointType entryPoint) {
        workflowState.setEntryPointName(entryPoint.name());
        CardManager.getWorkflowManager().setActiveWorkflow(this, entryPoint);
    }
}
