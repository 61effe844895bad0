/*
 * Collects the attributes of one analytics event into a single JSON object. put converts a value
 * into something JSON can hold and stores it under the key's enum name; combine copies in every
 * key of another object. Both overwrite earlier values for the same key, and both log any
 * JSONException instead of throwing it. toJSON hands out the live object.
 */
package tv.belsario.metrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;

import tv.belsario.utils.Logger;

/**
 * The attributes of one metrics event, as a JSON object keyed by {@link Key} names.
 */
public class MetricsProperties {
    /**
     * Keys are written under their enum names exactly as spelled, so mobile and tablet produce
     * lower-case JSON keys.
     */
    public enum Key {
        UNKNOWN, mobile, tablet,
        EVENT, CARD_NAME, USER_ACTION, CARD_DEVICES, DEVICE_ID, DEVICE_FRIENDLY_NAME,
        SDK_ENTRY_POINT, REMOTE_DEVICE_SCREEN_TYPE, REMOTE_SDK_VERSION, REMOTE_OS_VERSION,
        REMOTE_DEVICE_REGISTERED_CARRIERS, REMOTE_DEVICE_CURRENT_CARRIERS,
        WIFI_CONNECTED, WIFI_SSID, WIFI_BSSID, WIFI_ON_COUNT, EXTERNAL_IP_ADDRESS, IPV6_ADDRESS,
        REMOTE_NETWORK_SESSION_ID, WANS, WIFIS, IS_FROM_SMARTNOTIFICATION, SMART_PLAY_CARD_VISIBILITY,
        TIMEZONE, GEO_LAT, GEO_LONG, IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, IS_ANY_SCREEN_DEVICE_AVAILABLE,
        ALL_SCREEN_DEVICES_LIST, ALLOWED_SCREEN_DEVICES_LIST, SCREEN_DEVICE_ID, SCREEN_ALLOWED_STATUS,
        SCREEN_IDFA, SCREEN_FRIENDLY_NAME, SCREEN_SERIAL_NUMBER, SCREEN_WIFI_SSID, SCREEN_WIFI_BSSID,
        SCREEN_WIFI_MAC_ADDRESS, SCREEN_ETH_MAC_ADDRESS, SCREEN_MAC_ADDRESS, SCREEN_DEVICE_VERSION,
        SCREEN_MODEL_NUMBER, SCREEN_INTERNAL_IP, SCREEN_DEVICE_TYPE, SCREEN_MANUFACTURER, SCREEN_MODEL_NAME,
        IS_SCREEN_DEVICE_SELECTED, AUTO_SELECTED, VIDEO_ID, VIDEO_TITLE, VIDEO_IS_LIVE, VIDEO_POSITION, VIDEO_DURATION
    }

    private final JSONObject json = new JSONObject();

    /**
     * Enums are stored by name, collections as arrays, and null as JSON null.
     */
    public void put(Key key, Object value) {
        // Conversion order: an enum becomes its name, for example MetricsEvent.SDK_ENTRY becomes
        // "SDK_ENTRY". A collection becomes a JSONArray through wrap. Null becomes JSON null, so
        // the key is kept instead of removed. Anything else is stored as it is.
        Object stored = value;
        if (value instanceof Enum) {
            stored = ((Enum<?>) value).name();
        } else if (value instanceof Collection) {
            stored = JSONObject.wrap(value);
        } else if (value == null) {
            stored = JSONObject.NULL;
        }
        try {
            // put throws for a non-finite number such as Double.NaN. That is only logged, and the
            // key keeps its earlier value.
            json.put(key.name(), stored);
        } catch (JSONException e) {
            Logger.e("VZBSDK_MetricsProperties", e.getMessage());
        }
    }

    /** Adds every key of other, over any equal key already here. */
    public void combine(JSONObject other) {
        // Keys of other win over equal keys already here; other itself is left unchanged.
        Iterator<String> keys = other.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                json.put(key, other.get(key));
            } catch (JSONException e) {
                Logger.e("VZBSDK_MetricsProperties", e.getMessage());
            }
        }
    }

    public JSONObject toJSON() {
        // Returns the backing object, not a copy, so later put or combine calls show up in an
        // object already handed out.
        return json;
    }
}
