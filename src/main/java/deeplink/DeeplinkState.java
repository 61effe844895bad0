/*
 * onFinish is reached only after a successful base start, and start returns true only if both
 * report success.
 */
package deeplink;

import state.StateManager;

/**
 * A deep link whose video is fetched and requested. The state finishes when started, and the workflow goes on to the device choice and playback.
 */
public class DeeplinkState extends StateManager {
    public DeeplinkState(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        return super.start() && onFinish();
    }
}
