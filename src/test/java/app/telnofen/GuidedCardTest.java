/*
 * Covers the guided install card (TelnoFenCardFragment) that smart help shows when a TV has
 * already been chosen and lacks the app. The first test checks its steps, remote image and OK
 * label, the USER_TAPPED_ON_OK analytics event, the move to HomeState with the multi-device list,
 * and connecting from that list. The second loads a WAN remote image from a configured file URL
 * and then closes the card. guidedCard sets the activity field the tests read.
 */
package app.telnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import connection.CardFactory;
import device.DeviceInstance;
import device.DeviceType;
import home.HomeState;
import home.overlay.MultiDeviceSmartInstallOverlayFragment;
import standin.AnalyticsServer;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.R;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.MultiDeviceSmartInstallView;
import ui.CardManager;

public class GuidedCardTest extends SdkTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own workflow.
     */
    private final playback.CastWorkflow workflow = new playback.CastWorkflow();
    private AppCompatActivity activity;

    /** Selects a TV of type that lacks the app and starts smart help; returns the guided card. */
    private Fragment guidedCard(DeviceType type) {
        StandInTv tv = tv("tv-1", "Den TV", type);
        // The app is marked absent before the device is chosen, so smart help picks the guided
        // card.
        tv.getDeviceInfo().mPlatform = new DeviceInstance.Platform(false);
        // With a device already chosen smart help goes to this card; with none it shows the device
        // list, as the device list test shows.
        CardFactory.getInstance().setDevice(tv.getDeviceInfo());
        activity = activity();
        workflow.startSmartHelp(new SmartHelpOptions(), activity);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TelnoFenCardFragment) {
                return fragment;
            }
        }
        // Failing here gives a clear message instead of a later NullPointerException.
        throw new AssertionError("no guided card");
    }

    @Test
    public void guidedCardShowsStepsAndGoesOnToTheDeviceChoice() {
        Fragment card = guidedCard(DeviceType.WIFI_DEVICE);
        // Added after the card is shown, so the later device list has two rows and row 1 is tv-2.
        tv("tv-2", "Attic TV", DeviceType.WIFI_DEVICE);
        View view = card.requireView();
        // For a WIFI_DEVICE the spinner is already gone and the image set right after idle, unlike
        // the WAN case below, which has to be awaited.
        assertEquals(View.GONE, view.findViewById(R.id.vzb_guided_app_install_spinner).getVisibility());
        assertNotNull(((ImageView) view.findViewById(R.id.vzb_guided_app_install_remote_image_view)).getDrawable());
        ViewGroup steps = view.findViewById(R.id.vzb_guided_app_install_guided_instructions_view);
        assertEquals(3, steps.getChildCount());
        // Steps are numbered and use the TV's friendly name.
        assertEquals("1. Press Home on the remote of Den TV.", ((TextView) steps.getChildAt(0)).getText().toString());
        Button ok = ((ActionControlsView) view.findViewById(R.id.vzb_guided_app_install_action_controls_view)).getConfirmActionButton();
        assertEquals("Done", ok.getText().toString());

        ok.performClick();
        // Read before idling, so the OK tap is logged to analytics during the click itself.
        List<JSONObject> events = AnalyticsServer.received();
        JSONObject last = events.get(events.size() - 1);
        assertEquals("USER_ACTION", last.optString("EVENT"));
        assertEquals("USER_TAPPED_ON_OK", last.optString("USER_ACTION"));

        idle();
        // After idle the workflow is in HomeState, the guided card is gone and the device list
        // card is the first fragment.
        assertTrue(workflow.currentState instanceof HomeState);
        assertFalse(card.isAdded());
        MultiDeviceSmartInstallOverlayFragment list = (MultiDeviceSmartInstallOverlayFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ((MultiDeviceSmartInstallView) list.requireView().findViewById(R.id.vzb_multi_device_smart_install_view)).getDeviceListView().getChildAt(1).performClick();
        idle();
        assertEquals("tv-2", CardFactory.getInstance().getConnectedDevice().deviceId);
        // Connecting from the list ends the workflow.
        assertNull(workflow.currentState);
    }

    @Test
    public void otherRemoteImageLoadsOffTheUiThread() throws Exception {
        File png = File.createTempFile("remote", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Must be set before guidedCard builds the card, which reads the "wan" URL when it loads
        // the remote image.
        ConfigManager.getInstance().getSection("castConfig").getJSONObject("remoteImageUrls").put("wan", png.toURI().toString());
        Fragment card = guidedCard(DeviceType.WAN_DEVICE);
        View view = card.requireView();
        View spinner = view.findViewById(R.id.vzb_guided_app_install_spinner);
        // The image loads off the UI thread and the spinner is hidden once it is done, so the test
        // waits for that.
        await(() -> spinner.getVisibility() == View.GONE);
        assertNotNull(((ImageView) view.findViewById(R.id.vzb_guided_app_install_remote_image_view)).getDrawable());

        CardManager.getOverlay().close(card);
        idle();
        // After the card is closed, the chosen tv-1 is the connected device.
        assertEquals("tv-1", CardFactory.getInstance().getConnectedDevice().deviceId);
    }
}
