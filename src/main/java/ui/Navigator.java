/*
 * Each call starts a new cast workflow from the given activity.
 */
package ui;

import android.app.Activity;

/**
 * Opens the SDK's screens from the host app's views.
 */
public class Navigator {
    /** The device list of the cast flow, as entered from the cast bar. */
    public void openDevices(Activity activity) {
        CardManager.getInstance().getCardWorkflow().startFromObroZo(activity);
    }
}
