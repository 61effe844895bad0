/*
 * Checks the core metrics that MetricsInfoProvider reads from live SDK state: discovered TVs and
 * whether they are allowed, the workflow entry point, network addresses, the selected device, and
 * the current video's custom metadata. Each test changes one piece of that state and reads the
 * properties again as JSON through metrics(), so every assertion sees the state as it is at that
 * moment.
 */
package tv.belsario.api.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import connection.CardFactory;
import device.DeviceInstance;
import device.DeviceType;
import playback.PlaybackHolder;
import standin.StandInTv;
import testing.SdkTest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import video.VideoInfo;

public class MetricsInfoProviderTest extends SdkTest {
    /**
     * A new provider is built on every call. The getX calls on the result throw JSONException when
     * a key is absent, so those asserts also prove the key exists, which is why the tests declare
     * throws Exception.
     */
    private static JSONObject metrics() {
        return new MetricsInfoProvider().getCoreMetricsProperties().toJSON();
    }

    @Test
    public void reportsEntryPointDeviceListsAndAvailability() throws Exception {
        // No tv() call has run yet, so discovery holds nothing and the flag is false.
        assertFalse(metrics().getBoolean("IS_ANY_SCREEN_DEVICE_AVAILABLE"));
        // One TV of each type: WAN, Wi-Fi and phone.
        StandInTv[] tvs = {tv("wan-1", "Loft TV", DeviceType.WAN_DEVICE), tv("wifi-1", "Den TV", DeviceType.WIFI_DEVICE),
                tv("p-1", "Phone", DeviceType.PHONE)};
        // No user is signed in here, yet POST_AUTHENTICATION is still reported, so the entry point
        // counts even when the workflow does not go on.
        new app.workflow.CastWorkflow().startPostAuthentication(activity());
        JSONObject found = metrics();
        assertEquals("POST_AUTHENTICATION", found.getString("SDK_ENTRY_POINT"));
        assertEquals("ShowHideBasedOnConfiguration", found.getString("SMART_PLAY_CARD_VISIBILITY"));
        // Only the WAN TV is listed, as key::value pairs joined by "--". Its serial number, which
        // tv() never sets, prints as null. WIFIS holds only the Wi-Fi TV, so the phone appears in
        // neither list.
        assertEquals("[\"id::wan-1--fn::Loft TV--man::Acme--modname::X1--modnum::100--snum::null\"]",
                found.get("WANS").toString());
        assertEquals(1, found.getJSONArray("WIFIS").length());
        assertTrue(found.getBoolean("IS_ALLOWED_SCREEN_DEVICE_AVAILABLE"));

        // Marking every TV NOT_ALLOWED splits the two flags: devices still count as available, but
        // none counts as allowed.
        for (StandInTv tv : tvs) {
            tv.getDeviceInfo().allowedStatus = DeviceInstance.AllowedStatus.NOT_ALLOWED;
        }
        JSONObject blocked = metrics();
        assertTrue(blocked.getBoolean("IS_ANY_SCREEN_DEVICE_AVAILABLE"));
        assertFalse(blocked.getBoolean("IS_ALLOWED_SCREEN_DEVICE_AVAILABLE"));
    }

    @Test
    public void addressesAreReadOnWifiOnlyAndFallBackToUnknown() throws Exception {
        // Until a connected Wi-Fi network is active, the address and location fields are present
        // as UNKNOWN rather than left out.
        JSONObject offWifi = metrics();
        assertEquals("UNKNOWN", offWifi.getString("EXTERNAL_IP_ADDRESS"));
        assertEquals("UNKNOWN", offWifi.getString("GEO_LAT"));
        assertEquals("UNKNOWN", offWifi.getString("GEO_LONG"));

        // Once a connected Wi-Fi network is the active one, the external address is reported.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        assertEquals("203.0.113.10", metrics().getString("EXTERNAL_IP_ADDRESS"));

        // With externalIPV4Address removed from the config's network section, the external address
        // falls back to UNKNOWN while the IPv6 address is still reported, so the two are read
        // separately.
        ConfigManager.getInstance().getSection("network").remove("externalIPV4Address");
        JSONObject failed = metrics();
        assertEquals("UNKNOWN", failed.getString("EXTERNAL_IP_ADDRESS"));
        assertEquals("2001:db8::10", failed.getString("IPV6_ADDRESS"));
    }

    @Test
    public void selectedDeviceIsReportedWithOnlyItsKnownFields() throws Exception {
        // Both null and DeviceInstance.unknown() count as no selection: the flag is false and
        // SCREEN_DEVICE_ID is absent.
        for (DeviceInstance nothing : new DeviceInstance[] {null, DeviceInstance.unknown()}) {
            CardFactory.getInstance().setDevice(nothing);
            JSONObject none = metrics();
            assertFalse(none.getBoolean("IS_SCREEN_DEVICE_SELECTED") || none.has("SCREEN_DEVICE_ID"));
        }

        // The friendly name and model number are null, and those keys must then be left out
        // entirely; SCREEN_IDFA, never set, is left out too.
        DeviceInstance device = new DeviceInstance("tv-9", null, "Acme", "X1", null, DeviceType.WAN_DEVICE);
        device.serialNumber = "S1";
        CardFactory.getInstance().setDevice(device);
        JSONObject selected = metrics();
        assertTrue(selected.getBoolean("IS_SCREEN_DEVICE_SELECTED"));
        // The three fields are compared in one string, here "tv-9/WAN_DEVICE/S1".
        assertEquals("tv-9/WAN_DEVICE/S1", selected.getString("SCREEN_DEVICE_ID") + "/"
                + selected.getString("SCREEN_DEVICE_TYPE") + "/" + selected.getString("SCREEN_SERIAL_NUMBER"));
        assertFalse(selected.has("SCREEN_FRIENDLY_NAME") || selected.has("SCREEN_IDFA") || selected.has("SCREEN_MODEL_NUMBER"));
    }

    @Test
    public void currentVideoCustomMetadataIsFlattenedAndPrefixed() throws Exception {
        StandInTv tv = tv("tv-1", "Den TV", DeviceType.WIFI_DEVICE);
        VideoInfo video = video("v1", "Pilot", 60000);
        // The provider flattens nested keys with underscores and adds a CUSTOM_METADATA_ prefix,
        // so {"a":{"b":1}} becomes CUSTOM_METADATA_a_b = 1.
        video.toJSON().put("customMetadata", new JSONObject().put("a", new JSONObject().put("b", 1)));
        connect(tv);
        PlaybackHolder.getInstance().setRequestedVideo(video, 0);
        // A video that is only requested is not yet current, so VIDEO_ID stays UNKNOWN until it
        // has been started.
        assertEquals("UNKNOWN", metrics().getString("VIDEO_ID"));
        // The callbacks are empty because the test checks the metrics, not the result. The
        // following idle delivers StandInTv's start reply and its PLAYING status.
        PlaybackHolder.getInstance().startVideo(new ICommandCallback<Boolean>() {
            public void onSuccess(Boolean ok) { }
            public void onFailure(BelsarioError e) { }
        });
        idle();
        assertEquals(1, metrics().getInt("CUSTOM_METADATA_a_b"));
    }
}
