/*
 * onFinish runs only if the base start succeeds, and start is true only when both do.
 */
package failure;

import state.StateManager;

/**
 * The hint that a video failed to start on the TV. Started, it finishes at once.
 */
public class FailedPlaybackState extends StateManager {
    public FailedPlaybackState(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        return super.start() && onFinish();
    }
}
