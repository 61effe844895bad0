/*
 * Finishes within its own start. Because startChild sets the parent's currentState before starting
 * it, the finish still reaches the parent's onChildFinished, with no hint.
 */
package obrozo;

import state.StateManager;

/**
 * The user tapped the cast bar. There is nothing to show, so the state finishes when started and the workflow goes on to the device choice.
 */
public class ObroZoState extends StateManager {
    public ObroZoState(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        return super.start() && onFinish();
    }
}
