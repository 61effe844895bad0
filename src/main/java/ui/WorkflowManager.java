/*
 * Tracks at most one active workflow and the entry point it was started from, and owns the single
 * PlaybackController. setActiveWorkflow cleans up the previous workflow before replacing it, and
 * workflowFinished empties the slot. forState reads any workflow's state, while getActiveState
 * does the same only for the active one.
 */
package ui;

import request.WorkflowState;
import workflow.BaseCastWorkflow;

/**
 * Knows the workflow that runs now and the entry point that came last.
 */
public class WorkflowManager {
    private BaseCastWorkflow activeWorkflow;
    /**
     * Starts at NONE and keeps the last entry point even after its workflow finishes.
     */
    private BaseCastWorkflow.EntryPointType lastEntryPoint = BaseCastWorkflow.EntryPointType.NONE;
    private final PlaybackController playbackController = new PlaybackController();

    public BaseCastWorkflow getActiveWorkflow() {
        return activeWorkflow;
    }

    public BaseCastWorkflow.EntryPointType getLastWorkflowEntryPoint() {
        return lastEntryPoint;
    }

    /** The workflow state of the active workflow, null when none runs. */
    public WorkflowState getActiveState() {
        return activeWorkflow == null ? null : activeWorkflow.getWorkflowState();
    }

    public WorkflowState forState(BaseCastWorkflow workflow) {
        return workflow.getWorkflowState();
    }

    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    /** workflow becomes the active one; the workflow that was running ends first. */
    public void setActiveWorkflow(BaseCastWorkflow workflow, BaseCastWorkflow.EntryPointType entryPoint) {
        if (activeWorkflow != null) {
            activeWorkflow.cleanUp();
        }
        activeWorkflow = workflow;
        lastEntryPoint = entryPoint;
    }

    /** workflow has ended; it stops being the active one. */
    public void workflowFinished(BaseCastWorkflow workflow) {
        // An identity check, so a workflow that finishes after another has replaced it leaves the
        // newer one active.
        if (activeWorkflow == workflow) {
            activeWorkflow = null;
        }
    }
}
