/*
 * Chooses the handover by device type. A PHONE device disconnects first and then records
 * PHONE_CONNECTED for that device. Any other type goes to connect. device must not be null, since
 * its type is read first.
 */
package ui;

import connection.CardFactory;
import connection.ConnectionInfo;
import device.DeviceInstance;
import device.DeviceType;

/**
 * Moves playback between the TV and the phone.
 */
public class PlaybackController {
    /**
     * To the phone: the TV stops and leaves the session, and the host app plays on. To a TV: the
     * SDK connects to it.
     */
    public void switchTo(DeviceInstance device) {
        CardFactory cardFactory = CardFactory.getInstance();
        if (device.getDeviceType() == DeviceType.PHONE) {
            cardFactory.disconnect(true);
            cardFactory.updateState(ConnectionInfo.Status.PHONE_CONNECTED, device);
        } else {
            cardFactory.connect(device);
        }
    }
}
