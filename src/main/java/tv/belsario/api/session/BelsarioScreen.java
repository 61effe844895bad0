/*
 * Wraps a TV's DeviceInstance for the host app. The instance is stored as given and exposed
 * unchanged.
 */
package tv.belsario.api.session;

import device.DeviceInstance;

/**
 * A TV as the host app sees it; screenInfo holds its names.
 */
public class BelsarioScreen {
    private final DeviceInstance screenInfo;

    public BelsarioScreen(DeviceInstance screenInfo) {
        this.screenInfo = screenInfo;
    }

    public DeviceInstance getScreenInfo() {
        return screenInfo;
    }
}
