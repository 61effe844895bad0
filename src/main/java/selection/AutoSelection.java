/*
 * Reads the registry on every call and caches nothing.
 */
package selection;

import java.util.List;

import device.DeviceInstance;
import registry.ScreenDeviceRegistry;

/**
 * The device that a flow may use without asking: the only allowed device, when there is one.
 */
public class AutoSelection {
    public DeviceInstance getAutoSelectedDevice() {
        List<DeviceInstance> allowed = ScreenDeviceRegistry.getInstance().getAllowedDeviceList();
        // With zero allowed devices, or two or more, no device is chosen and null comes back.
        return allowed.size() == 1 ? allowed.get(0) : null;
    }
}
