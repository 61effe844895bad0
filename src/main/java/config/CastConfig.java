/*
 * Reads the cast UI's settings from the castConfig config section, fetching the section again on
 * every call. Card texts come from a text source built anew for each call. When a key is missing,
 * the three cast bar state switches default to true and switching to the phone defaults to false.
 * Each text getter maps one card purpose onto one CardTextSource getter.
 */
package config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.cardconfig.CardTextSource;
import app.cardconfig.ConfigurableCardTexts;
import app.cardconfig.DefaultCardTexts;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;

/**
 * The cast UI's settings from the config's castConfig section (cast bar states, switching to the
 * phone, guided install per device config name) and the card texts: configured ones, else the
 * SDK's own.
 */
public class CastConfig {
    private static final CastConfig INSTANCE = new CastConfig();

    public static CastConfig getInstance() {
        return INSTANCE;
    }

    private JSONObject section() {
        return ConfigManager.getInstance().getSection("castConfig");
    }

    /**
     * Configured texts layered over the SDK's defaults, which are read through the application
     * context.
     */
    private CardTextSource texts() {
        return new ConfigurableCardTexts(new DefaultCardTexts(BelsarioContext.getInstance().getApplicationContext()));
    }

    public boolean isNotConnectedStateEnabled() {
        // A missing key counts as enabled, the same as for the connecting and connected switches.
        return section().optBoolean("notConnectedStateEnabled", true);
    }

    public boolean isConnectingStateEnabled() {
        return section().optBoolean("connectingStateEnabled", true);
    }

    public boolean isConnectedStateEnabled() {
        return section().optBoolean("connectedStateEnabled", true);
    }

    public boolean canSwitchToPhone() {
        // Unlike the state switches, this one stays off unless the config turns it on.
        return section().optBoolean("canSwitchToPhone", false);
    }

    /** The URL of the remote's picture for a device config name; "" when none is configured. */
    public String getRemoteImageUrl(String configName) {
        JSONObject urls = section().optJSONObject("remoteImageUrls");
        // Example: with remoteImageUrls {"wifi": "x"} and configName "wan", the result is "". A
        // missing remoteImageUrls object also gives "".
        return urls == null ? "" : urls.optString(configName, "");
    }

    /** The guided install steps for a device config name. */
    public List<String> getCardGuidedInstructions(String configName) {
        List<String> steps = new ArrayList<>();
        JSONObject all = section().optJSONObject("guidedInstructions");
        // Either the guidedInstructions object or the array for this name may be missing. Both
        // cases give an empty list, never null.
        JSONArray array = all == null ? null : all.optJSONArray(configName);
        for (int i = 0; array != null && i < array.length(); i++) {
            steps.add(array.optString(i));
        }
        return steps;
    }

    /**
     * The OK button uses the guided install confirm text.
     */
    public String getOkButtonLabel() {
        return texts().getCardSmartInstallGuidedConfirmActionLabel();
    }

    public CharSequence getDefaultTitle() {
        return texts().getCardSmartInstallMultiDeviceTitle();
    }

    public CharSequence getDefaultSubtitle() {
        return texts().getCardSmartInstallMultiDeviceSubtitle();
    }

    /**
     * With the app installed, the card shows the cast introduction texts; without it, it shows the
     * smart install texts below.
     */
    public String getAppInstalledTitle() {
        return texts().getCardCastIntroductionTitle();
    }

    public CharSequence getAppInstalledSubtitle() {
        return texts().getCardCastIntroductionSubtitle();
    }

    public String getAppNotInstalledTitle() {
        return texts().getCardSmartInstallTitle();
    }

    public CharSequence getAppNotInstalledSubtitle() {
        return texts().getCardSmartInstallSubtitle();
    }
}
