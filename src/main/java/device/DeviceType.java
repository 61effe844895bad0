/*
 * Each constant carries a fixed lower-case config name, and BitmapLoader chooses a device's icon
 * by its type.
 */
package device;

/**
 * The kind of a screen device; mConfigName is its name in the config and in HomeDeviceType.
 */
public enum DeviceType {
    WIFI_DEVICE("wifi"),
    WAN_DEVICE("wan"),
    PHONE("phone"),
    UNKNOWN("unknown");

    public final String mConfigName;

    DeviceType(String configName) {
        mConfigName = configName;
    }
}
