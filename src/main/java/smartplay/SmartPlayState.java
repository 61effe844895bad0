/*
 * Finishes inside its own start. The finish reaches the parent because startChild has already made
 * this state the parent's current state.
 */
package smartplay;

import state.StateManager;

/**
 * A smart play request, already stored in PlaybackHolder. The state finishes when started, and the workflow goes on to the device choice and playback.
 */
public class SmartPlayState extends StateManager {
    public SmartPlayState(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        return super.start() && onFinish();
    }
}
