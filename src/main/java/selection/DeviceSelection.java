/*
 * Keeps a selection type and a device separately; only the getter joins them.
 */
package selection;

import device.DeviceInstance;

/**
 * The device that a flow was asked to use, and how it was chosen.
 */
public class DeviceSelection {
    public enum SelectionType {
        AnyDevice,
        SpecificDeviceInstance
    }

    /**
     * Starts as AnyDevice. After setSelectedDevice(d) alone, getSelectedDevice still returns null
     * until the type is switched to SpecificDeviceInstance.
     */
    private SelectionType selectionType = SelectionType.AnyDevice;
    private DeviceInstance selectedDevice;

    /** userConfirmed: the user picked the device on a device list (the flow asks nothing more either way). */
    public void setSelectionType(SelectionType selectionType, boolean userConfirmed) {
        this.selectionType = selectionType;
    }

    public void setSelectedDevice(DeviceInstance device) {
        selectedDevice = device;
    }

    /** The device chosen for this flow; null with AnyDevice. */
    public DeviceInstance getSelectedDevice() {
        return selectionType == SelectionType.SpecificDeviceInstance ? selectedDevice : null;
    }
}
