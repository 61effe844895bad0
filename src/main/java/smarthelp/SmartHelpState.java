/*
 * Decides in start between showing a child card and finishing at once. After that child finishes,
 * it hands the parent a HomeState hint.
 */
package smarthelp;

import card.CastCardController;
import connection.CardFactory;
import device.DeviceInstance;
import home.HomeState;
import state.StateManager;

/**
 * Smart help: when the selected TV lacks the app, the guided app install card comes first; then
 * the workflow goes on to the device choice.
 */
public class SmartHelpState extends StateManager {
    public SmartHelpState(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        DeviceInstance device = CardFactory.getInstance().getSelectedDevice();
        // A null device, a device without a platform, or one with the app installed skips the
        // install card.
        if (device != null && device.mPlatform != null && !device.mPlatform.isAppInstalled()) {
            startChild(CastCardController.class);
        } else {
            onFinish(new HomeState(this));
        }
        return true;
    }

    @Override
    public boolean onChildFinished(StateManager next) {
        // Once this state has stopped, the base check makes this a no-op; otherwise the state
        // finishes with the HomeState hint.
        return super.onChildFinished(next) && onFinish(new HomeState(this));
    }
}
