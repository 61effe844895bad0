/*
 * Keeps the single shared connection state: the selected device, the connected device, its client
 * and session, and a status. connect moves the status to CONNECTING, then the client's callback
 * moves it to CONNECTED or DISCONNECTED; disconnect and failures also return it to DISCONNECTED.
 * Every change goes through updateState, which drops the client and session unless the status is
 * CONNECTED, and broadcasts so that listeners re-read this singleton. The callbacks compare
 * against the current selection, so a reply for an earlier connect is ignored.
 */
package connection;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import client.DeviceClient;
import device.DeviceInstance;
import playback.PlaybackHolder;
import registry.ScreenDeviceRegistry;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.api.session.BelsarioSession;
import tv.belsario.api.session.VideoClient;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The connection to a screen: the device the user selected, the one connected, the session with
 * it and the connection status. Each change is broadcast locally as SELECTED_DEVICE_STATE_CHANGED.
 */
public class CardFactory {
    /**
     * Sent through LocalBroadcastManager with no extras. Receivers read the new state back from
     * this singleton.
     */
    public static final String ACTION_SELECTED_DEVICE_STATE_CHANGED = "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED";
    private static final String TAG = "VZBSDK_CardFactory";
    private static final CardFactory INSTANCE = new CardFactory();

    private DeviceInstance selectedDevice;
    private DeviceInstance connectedDevice;
    private DeviceClient connectedClient;
    private BelsarioSession currentSession;
    /**
     * Starts DISCONNECTED and changes only inside updateState.
     */
    private ConnectionInfo.Status status = ConnectionInfo.Status.DISCONNECTED;
    private boolean active;

    public static CardFactory getInstance() {
        return INSTANCE;
    }

    /** Connects to device through its client; the session starts when the TV accepts. */
    public void connect(final DeviceInstance device) {
        final DeviceClient client = ScreenDeviceRegistry.getInstance().getClient(device);
        // Recorded before the client check, so a device that has no client still stays selected
        // while the status becomes DISCONNECTED.
        selectedDevice = device;
        if (client == null) {
            Logger.w(TAG, "no client for " + device);
            updateState(ConnectionInfo.Status.DISCONNECTED, null);
            return;
        }
        // Broadcast before connecting starts, so listeners see CONNECTING and PlaybackHolder's
        // connecting flag is already set.
        updateState(ConnectionInfo.Status.CONNECTING, null);
        client.connect(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean connected) {
                // Drops a stale success. Example: connect(A), then connect(B) before A answers,
                // leaves selectedDevice at B, so A's reply returns here and cannot overwrite B. It
                // also drops the success when a disconnect has already reset the status.
                if (status != ConnectionInfo.Status.CONNECTING || selectedDevice != device) {
                    return;
                }
                connectedClient = client;
                // From here on, messages from the TV go to PlaybackHolder, until disconnect clears
                // the receiver.
                client.setMessageReceiver(PlaybackHolder.getInstance());
                currentSession = new BelsarioSession(new BelsarioScreen(device), new VideoClient(client));
                // Listeners woken by this broadcast find the client and session already in place.
                updateState(ConnectionInfo.Status.CONNECTED, device);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "connection to " + device + " failed: " + error);
                // A failure for a device that is no longer selected leaves the newer attempt's
                // status alone.
                if (selectedDevice == device) {
                    updateState(ConnectionInfo.Status.DISCONNECTED, null);
                }
            }
        });
    }

    /** Ends the connection; with stopVideo the TV stops its video first. */
    public void disconnect(boolean stopVideo) {
        if (connectedClient != null) {
            // The stop is sent before the client disconnects, while the session can still reach
            // the TV.
            if (stopVideo && currentSession != null) {
                currentSession.getVideoClient().stop();
            }
            connectedClient.disconnect();
            // Removing the receiver keeps later messages from this client away from
            // PlaybackHolder.
            connectedClient.setMessageReceiver(null);
        }
        // The video is cleared only when leaving a connecting or connected status. A disconnect
        // while already disconnected keeps the video but still broadcasts.
        if (status != ConnectionInfo.Status.DISCONNECTED) {
            PlaybackHolder.getInstance().clearVideo();
        }
        updateState(ConnectionInfo.Status.DISCONNECTED, null);
    }

    /** Sets the status and connected device; a session is kept only while connected. */
    public void updateState(ConnectionInfo.Status newStatus, DeviceInstance device) {
        status = newStatus;
        connectedDevice = device;
        // The connecting flag is kept in PlaybackHolder, and isConnecting reads it back from
        // there.
        PlaybackHolder.getInstance().setConnecting(newStatus == ConnectionInfo.Status.CONNECTING);
        // Releases the session's video client before the session is dropped. The client reference
        // is dropped here without being disconnected.
        if (newStatus != ConnectionInfo.Status.CONNECTED) {
            connectedClient = null;
            if (currentSession != null) {
                currentSession.getVideoClient().release();
            }
            currentSession = null;
        }
        Context context = BelsarioContext.getInstance().getApplicationContext();
        // Without an application context the state still changes, but no broadcast is sent.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SELECTED_DEVICE_STATE_CHANGED));
        }
    }

    /** Forgets a selection that has not led to a connection. */
    public void reset() {
        // While connecting or connected, the selection is kept, because the connect callbacks
        // compare against it.
        if (status == ConnectionInfo.Status.DISCONNECTED) {
            selectedDevice = null;
        }
        active = false;
    }

    public DeviceInstance getSelectedDevice() {
        return selectedDevice;
    }

    public void setDevice(DeviceInstance device) {
        selectedDevice = device;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The device to play on: the connected one, else the selected one. */
    public DeviceInstance getTargetDevice() {
        // Example: during CONNECTING, connectedDevice is null, so the selected device is returned.
        return connectedDevice != null ? connectedDevice : selectedDevice;
    }

    public DeviceInstance getConnectedDevice() {
        return connectedDevice;
    }

    /** The connected screen device. */
    public DeviceInstance getScreenDevice() {
        // Unlike getConnectedDevice, this returns null in every other status, including
        // PHONE_CONNECTED.
        return status == ConnectionInfo.Status.CONNECTED ? connectedDevice : null;
    }

    public DeviceClient getConnectedClient() {
        return connectedClient;
    }

    public ConnectionInfo.Status getStatus() {
        return status;
    }

    public boolean isConnecting() {
        // Reads PlaybackHolder's flag, which updateState sets to true for CONNECTING and to false
        // for any other status.
        return PlaybackHolder.getInstance().isConnecting();
    }

    public BelsarioSession getCurrentSession() {
        return currentSession;
    }
}
