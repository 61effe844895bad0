/*
 * Tracks the phone's Wi-Fi state for the rest of the SDK through static state. init stores the app
 * context and, the first time only, registers the NetworkManager receiver for Wi-Fi state changes.
 * That receiver counts each switch-on and replaces the session id. Each NetworkInfo is a thin view
 * that reads the context and the receiver's fields on every call, so it shows current values and
 * falls back to false or empty text before init.
 */
package tv.belsario.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

/**
 * The phone's network: whether it is on Wi-Fi, the Wi-Fi's names, this network session's id and
 * how often Wi-Fi was switched on since the SDK started.
 */
public final class Environment {
    private static Context context;
    private static final NetworkManager NETWORK_MANAGER = new NetworkManager();

    private Environment() {
    }

    public static void init(Context appContext) {
        // Registers only while no context is stored. A second init therefore does not register the
        // receiver twice, but it does replace the context.
        if (context == null) {
            appContext.registerReceiver(NETWORK_MANAGER,
                    new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
        context = appContext;
    }

    public static NetworkInfo getNetworkInfo() {
        return new NetworkInfo();
    }

    public static NetworkManager getNetworkManager() {
        return NETWORK_MANAGER;
    }

    public static class NetworkInfo {
        public String getSessionId() {
            return NETWORK_MANAGER.sessionId;
        }

        public boolean isConnectedToLocalNetwork() {
            // Before init there is no context to ask, so the answer is false.
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            // True only when the active network is connected and of Wi-Fi type. Mobile data or no
            // network gives false.
            return active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI;
        }

        public String getSsid() {
            WifiInfo info = wifiInfo();
            // The system reports the SSID wrapped in double quotes, which are stripped here.
            // Missing info or a missing SSID gives empty text.
            return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        }

        public String getBssid() {
            WifiInfo info = wifiInfo();
            return info == null || info.getBSSID() == null ? "" : info.getBSSID();
        }

        private WifiInfo wifiInfo() {
            // Null before init; getSsid and getBssid then return empty text.
            WifiManager wm = context == null ? null
                    : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        }
    }

    /** Counts Wi-Fi switching on; each time gives the network session a new id. */
    public static class NetworkManager extends BroadcastReceiver {
        /**
         * Starts at 0 and counts only switch-on broadcasts received after init registered the
         * receiver.
         */
        private int wifiOnCount;
        /**
         * A random id exists from class load on, before Wi-Fi is ever switched on.
         */
        private String sessionId = UUID.randomUUID().toString();

        public int getWifiOnCount() {
            return wifiOnCount;
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            // Other Wi-Fi states, and a missing extra (read as -1), change nothing. For example,
            // two switch-ons give a count of 2 and the third id created since load.
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1) == WifiManager.WIFI_STATE_ENABLED) {
                wifiOnCount++;
                sessionId = UUID.randomUUID().toString();
            }
        }
    }
}
