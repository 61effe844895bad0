/*
 * start is true only when the base start succeeds and onFinish reports true. If the base start
 * fails, onFinish is never called.
 */
package casticon;

import state.StateManager;

/**
 * The user tapped the cast icon. There is nothing to show, so the state finishes when started and the workflow goes on to the device choice.
 */
public class CastIconState extends StateManager {
    public CastIconState(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        return super.start() && onFinish();
    }
}
