/*
 * Discovery calls onDeviceFound and onDeviceLost, which update a map keyed by device id under the
 * instance lock and then broadcast outside it. The getters build fresh lists from that map on
 * every call. ObroZoViewModel and AutoSelection read the allowed list, so its order matters to
 * them.
 */
package registry;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.metrics2.DeviceMetricsBridge;
import client.DeviceClient;
import device.DeviceInstance;
import standin.StandInDiscovery;

/**
 * The screen devices that discovery found, each with its device client (wrapped in a
 * {@link DeviceMetricsBridge}). Every change is broadcast locally as DEVICE_CACHE_CHANGED.
 */
public class ScreenDeviceRegistry implements StandInDiscovery.Listener {
    public static final String ACTION_DEVICE_CACHE_CHANGED = "tv.belsario.action.DEVICE_CACHE_CHANGED";

    private static final ScreenDeviceRegistry INSTANCE = new ScreenDeviceRegistry();

    /**
     * A LinkedHashMap keeps discovery order, so the first allowed device is the earliest one found
     * that is still present. A device found again under the same id gets its new client but keeps
     * its place.
     */
    private final Map<String, DeviceClient> clients = new LinkedHashMap<>();
    private Context context;

    public static ScreenDeviceRegistry getInstance() {
        return INSTANCE;
    }

    /** Forgets the devices found so far and starts discovery anew. */
    public synchronized void startDiscovery(Context appContext) {
        // No broadcast goes out before this sets the context, and the clearing here is not
        // broadcast either.
        context = appContext;
        clients.clear();
        StandInDiscovery.start(this);
    }

    @Override
    public void onDeviceFound(DeviceClient client) {
        synchronized (this) {
            // Keyed by device id, so a device found twice is held once.
            clients.put(client.getDeviceInfo().deviceId, new DeviceMetricsBridge(client, client));
        }
        notifyCacheChanged();
    }

    @Override
    public void onDeviceLost(DeviceClient client) {
        synchronized (this) {
            clients.remove(client.getDeviceInfo().deviceId);
        }
        notifyCacheChanged();
    }

    public synchronized List<DeviceInstance> getAllDevices() {
        List<DeviceInstance> devices = new ArrayList<>();
        for (DeviceClient client : clients.values()) {
            devices.add(client.getDeviceInfo());
        }
        return devices;
    }

    /** The devices that the SDK may cast to. */
    public synchronized List<DeviceInstance> getAllowedDeviceList() {
        List<DeviceInstance> allowed = new ArrayList<>();
        // Filters a fresh copy of all devices. Calling the synchronized getAllDevices from here
        // works because Java locks are reentrant.
        for (DeviceInstance device : getAllDevices()) {
            if (device.getAllowedStatus() == DeviceInstance.AllowedStatus.ALLOWED) {
                allowed.add(device);
            }
        }
        return allowed;
    }

    public int getAllowedCount() {
        return getAllowedDeviceList().size();
    }

    /**
     * Counts every found device, allowed or not. With three found and one allowed, getAnyCount
     * gives 3 and getAllowedCount gives 1.
     */
    public synchronized int getAnyCount() {
        return clients.size();
    }

    /** The client of device, null for a device that discovery has not found. */
    public synchronized DeviceClient getClient(DeviceInstance device) {
        return device == null ? null : clients.get(device.deviceId);
    }

    private void notifyCacheChanged() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DEVICE_CACHE_CHANGED));
        }
    }
}
