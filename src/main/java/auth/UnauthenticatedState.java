/*
 * A workflow step with nothing to show. onFinish runs only if the base start succeeds, and start
 * reports true only when both succeed.
 */
package auth;

import state.StateManager;

/**
 * The end of a flow that has no session with the TV to play on yet: it finishes when started.
 */
public class UnauthenticatedState extends StateManager {
    public UnauthenticatedState(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        return super.start() && onFinish();
    }
}
