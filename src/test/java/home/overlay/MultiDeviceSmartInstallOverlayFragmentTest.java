/*
 * Opens the device list card by starting smart help with no device chosen. The tests check that
 * tapping a row connects that TV, that the header title follows how many TVs there are and whether
 * their app is installed, and that list updates are held back after sheet state 5 and applied on
 * state 3. showDeviceList sets the card field the last test calls.
 */
package home.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;

import connection.CardFactory;
import device.DeviceInstance.Platform;
import device.DeviceType;
import home.HomeState;
import standin.StandInDiscovery;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.R;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.ui.presentations.views.DeviceListView;
import tv.belsario.ui.presentations.views.MultiDeviceSmartInstallView;

public class MultiDeviceSmartInstallOverlayFragmentTest extends SdkTest {
    /**
     * Set by showDeviceList so a test can drive onSheetStateChanged.
     */
    private MultiDeviceSmartInstallOverlayFragment card;

    /** Starts smart help with no device selected and returns the content of the device list card. */
    private MultiDeviceSmartInstallView showDeviceList() {
        AppCompatActivity activity = activity();
        playback.CastWorkflow workflow = new playback.CastWorkflow();
        workflow.startSmartHelp(new SmartHelpOptions(), activity);
        idle();
        // With no device chosen, smart help lands in HomeState.
        assertTrue(workflow.currentState instanceof HomeState);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MultiDeviceSmartInstallOverlayFragment) {
                card = (MultiDeviceSmartInstallOverlayFragment) fragment;
                return card.requireView().findViewById(R.id.vzb_multi_device_smart_install_view);
            }
        }
        throw new AssertionError("no device list card");
    }

    @Test
    public void tappedRowConnectsItsTv() {
        tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        tv("tv-2", "Attic TV", DeviceType.WIFI_DEVICE);
        DeviceListView list = showDeviceList().getDeviceListView();
        assertEquals(2, list.getChildCount());
        // Rows follow discovery order, so row 1 is tv-2.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("tv-2", CardFactory.getInstance().getConnectedDevice().deviceId);
    }

    @Test
    public void headerFollowsTheDevicesAndTheirApp() {
        // Read before any TV exists; the same view is updated as TVs come and go.
        TextView title = showDeviceList().getHeaderStackView().getTitleTextView();
        StandInTv den = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        // Set before idle so the update sees it: one TV with the app gives "Play on Den TV".
        den.getDeviceInfo().mPlatform = new Platform(true);
        idle();
        assertEquals("Play on Den TV", title.getText().toString());

        StandInTv attic = tv("tv-2", "Attic TV", DeviceType.WIFI_DEVICE);
        attic.getDeviceInfo().mPlatform = new Platform(false);
        idle();
        // Two TVs give the generic title whatever their app state.
        assertEquals("Choose a TV", title.getText().toString());

        StandInDiscovery.remove(den);
        idle();
        // One TV left that lacks the app gives "Get the app on Attic TV".
        assertEquals("Get the app on Attic TV", title.getText().toString());

        StandInDiscovery.remove(attic);
        tv("tv-3", "Loft TV", DeviceType.WIFI_DEVICE);
        idle();
        // A single TV with no Platform set also gives the generic title.
        assertEquals("Choose a TV", title.getText().toString());
    }

    @Test
    public void updatesWaitUntilTheSheetIsExpandedOrCollapsed() {
        tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        tv("tv-2", "Attic TV", DeviceType.WIFI_DEVICE);
        DeviceListView list = showDeviceList().getDeviceListView();
        // After state 5 a new TV does not reach the list, even after idle.
        card.onSheetStateChanged(5);
        tv("tv-3", "Loft TV", DeviceType.WIFI_DEVICE);
        idle();
        assertEquals(2, list.getChildCount());
        card.onSheetStateChanged(3);
        // State 3 applies the held update at once, without idling.
        assertEquals(3, list.getChildCount());
    }
}
