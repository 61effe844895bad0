/*
 * Holds the workflow until the connection in progress ends, then finishes. It checks once on
 * start, and again on each local state broadcast that CardFactory sends from every updateState.
 */
package card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import connection.CardFactory;
import state.StateManager;

/**
 * Waits for the connection under way, then finishes so that the workflow routes on from what the
 * connection became.
 */
public class AuthenticatedState extends StateManager {
    public AuthenticatedState(StateManager parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }
        // If nothing is connecting now, no broadcast is awaited and the step finishes straight
        // away.
        if (!CardFactory.getInstance().isConnecting()) {
            onFinish();
        }
        return true;
    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any status update that leaves connecting ends the wait, whether the connection
                // succeeded or failed.
                if (!CardFactory.getInstance().isConnecting()) {
                    onFinish();
                }
            }
        }, new IntentFilter(CardFactory.ACTION_SELECTED_DEVICE_STATE_CHANGED));
    }
}
