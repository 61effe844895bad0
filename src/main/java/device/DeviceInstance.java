/*
 * Describes one device. The identity and model fields are fixed at construction; network and
 * platform details are set afterwards through public fields. Two shared instances stand for no
 * selection and for the phone. toString joins the friendly name and id, which CardFactory uses in
 * its log messages.
 */
package device;

/**
 * A screen device that discovery found (or the phone itself). Optional fields stay null when the
 * device does not report them.
 */
public class DeviceInstance {
    public enum AllowedStatus { ALLOWED, NOT_ALLOWED }

    /** The app platform on the device, and whether the app is installed there. */
    public static class Platform {
        private final boolean appInstalled;

        public Platform(boolean appInstalled) {
            this.appInstalled = appInstalled;
        }

        public boolean isAppInstalled() {
            return appInstalled;
        }
    }

    /**
     * One shared instance, so every caller of unknown() gets the same object.
     */
    private static final DeviceInstance UNKNOWN = new DeviceInstance("", null, null, null, null, DeviceType.UNKNOWN);
    /**
     * Has a friendly name but no model name, so CardTextFormatter fills {modelName} for the phone
     * with its default device name.
     */
    private static final DeviceInstance PHONE = new DeviceInstance("phone", "Phone", null, null, null, DeviceType.PHONE);

    public final String deviceId;
    public final String friendlyName;
    public final String manufacturer;
    public final String modelName;
    public final String modelNumber;
    private final DeviceType deviceType;
    /**
     * The fields from here to macAddress, and the rest below, are null until assigned after
     * construction.
     */
    public String serialNumber;
    public String idfa;
    public String wifiSsid;
    public String wifiBssid;
    public String wifiMacAddress;
    public String ethMacAddress;
    public String macAddress;
    public String deviceVersion;
    public String internalIp;
    public Platform mPlatform;
    /**
     * A device counts as allowed unless it is marked otherwise.
     */
    public AllowedStatus allowedStatus = AllowedStatus.ALLOWED;

    public DeviceInstance(String deviceId, String friendlyName, String manufacturer, String modelName,
                          String modelNumber, DeviceType deviceType) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.deviceType = deviceType;
    }

    /** The "nothing selected" device. */
    public static DeviceInstance unknown() {
        return UNKNOWN;
    }

    /** The phone, as a playback target. */
    public static DeviceInstance getPhoneDevice() {
        return PHONE;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public AllowedStatus getAllowedStatus() {
        return allowedStatus;
    }

    public String getInternalIp() {
        return internalIp;
    }

    @Override
    public String toString() {
        // Example: the phone prints as "Phone (phone)". A null friendly name prints as "null".
        return friendlyName + " (" + deviceId + ")";
    }
}
