/*
 * Checks that HomeDiscoveryAndroidImpl lists discovered TVs as HomeDevice values, leaves out
 * NOT_ALLOWED ones, and after subscribe sends each listener the whole list on every change until
 * unsubscribe.
 */
package home;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import device.DeviceInstance;
import device.DeviceType;
import testing.SdkTest;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.discovery.HomeDeviceType;

public class HomeDiscoveryTest extends SdkTest {
    /**
     * Each notice is stored as one list, so its size counts notices.
     */
    private final List<List<HomeDevice>> heard = new ArrayList<>();

    @Test
    public void listsDevicesAndTellsSubscribersOfChanges() {
        tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        HomeDiscoveryAndroidImpl discovery = new HomeDiscoveryAndroidImpl(activity());
        // Compared by value; WIFI_DEVICE maps to HomeDeviceType.WIFI.
        assertEquals(List.of(new HomeDevice("tv-1", "Den TV", "X1", "100", "Acme", HomeDeviceType.WIFI)),
                discovery.getDevices());
        discovery.addDiscoveryListener(heard::add);
        discovery.subscribe();
        tv("tv-2", "Loft TV", DeviceType.WAN_DEVICE);
        idle();
        // One notice for the new TV; it lists both TVs, and index 1 is the WAN one, mapped to
        // HomeDeviceType.WAN.
        assertEquals(1, heard.size());
        assertEquals(HomeDeviceType.WAN, heard.get(0).get(1).getType());
        discovery.unsubscribe();
    }

    @Test
    public void notAllowedDevicesAreLeftOutAndUnsubscribeEndsNotices() {
        tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE).getDeviceInfo().allowedStatus = DeviceInstance.AllowedStatus.NOT_ALLOWED;
        // Built from the application context here rather than an activity.
        HomeDiscoveryAndroidImpl discovery = new HomeDiscoveryAndroidImpl(app);
        assertTrue(discovery.getDevices().isEmpty());
        discovery.addDiscoveryListener(heard::add);
        discovery.subscribe();
        tv("tv-2", "Loft TV", DeviceType.WIFI_DEVICE);
        idle();
        assertEquals("tv-2", heard.get(0).get(0).getDeviceId());
        // The notice holds only tv-2, since the not-allowed tv-1 is left out.
        assertEquals(1, heard.get(0).size());
        discovery.unsubscribe();
        tv("tv-3", "Attic TV", DeviceType.WIFI_DEVICE);
        idle();
        // After unsubscribe tv-3 brings no further notice.
        assertEquals(1, heard.size());
    }
}
