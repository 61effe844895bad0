package standin;

import java.util.ArrayList;
import java.util.List;

import client.DeviceClient;

/**
 * Stand-in for device discovery on the network: the TVs "found" are the stand-in devices that the
 * host app (or a test) adds; the listener hears of each one found or lost.
 */
public final class StandInDiscovery {
    public interface Listener {
        void onDeviceFound(DeviceClient client);

        void onDeviceLost(DeviceClient client);
    }

    private static final List<DeviceClient> DEVICES = new ArrayList<>();
    private static Listener listener;

    private StandInDiscovery() {
    }

    public static void start(Listener newListener) {
        List<DeviceClient> found;
        synchronized (StandInDiscovery.class) {
            listener = newListener;
            found = new ArrayList<>(DEVICES);
        }
        for (DeviceClient client : found) {
            newListener.onDeviceFound(client);
        }
    }

    public static void add(DeviceClient client) {
        Listener current;
        synchronized (StandInDiscovery.class) {
            DEVICES.add(client);
            current = listener;
        }
        if (current != null) {
            current.onDeviceFound(client);
        }
    }

    public static void remove(DeviceClient client) {
        Listener current;
        synchronized (StandInDiscovery.class) {
            DEVICES.remove(client);
            current = listener;
        }
        if (current != null) {
            current.onDeviceLost(client);
        }
    }
}
