/*
 * Keeps the latest config document in memory and serves it by section. fetchConfig clears the
 * stored document, asks ConfigServer for the body and parses it. Only after a successful parse
 * does it switch the mode to remote and tell the callback. Until then, getSection and the network
 * getters read an empty document. Absent sections read as empty objects, while absent network
 * values raise ConfigDBException.
 */
package tv.belsario.config.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ConfigServer;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Holds the config that the config server serves, section by section.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private JSONObject config = new JSONObject();
    private ConfigMode configMode = ConfigMode.NO_CONFIG_MODE;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public ConfigMode getConfigMode() {
        return configMode;
    }

    /**
     * Drops the stored config and asks the config server again; callback gets true once it is
     * stored, or the error.
     */
    public void fetchConfig(Context context, final ICommandCallback<Boolean> callback) {
        // Clearing first means a failed or unparsable fetch leaves no config from an earlier
        // fetch, and the mode stays NO_CONFIG_MODE.
        config = new JSONObject();
        configMode = ConfigMode.NO_CONFIG_MODE;
        ConfigServer.fetch(context, new ICommandCallback<String>() {
            @Override
            public void onSuccess(String body) {
                try {
                    // A body that is not a JSON object, such as "[1]", lands in the catch and is
                    // reported as CONFIG_INVALID. In that case config keeps the empty object set
                    // above.
                    config = new JSONObject(body);
                } catch (JSONException e) {
                    callback.onFailure(new BelsarioError("CONFIG_INVALID", e.getMessage()));
                    return;
                }
                // Set only after the parse succeeded, so the mode turns remote only together with
                // a parsed document.
                configMode = ConfigMode.REMOTE_CONFIG_MODE;
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /** A top-level section of the config, empty when absent. */
    public JSONObject getSection(String name) {
        // optJSONObject also gives null when the key holds something other than an object, for
        // example "network": 5, so that reads as empty too. The stored object itself is returned,
        // so changes to it change the config.
        JSONObject section = config.optJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    public String getExternalIPV4Address() throws ConfigDBException {
        return getNetworkValue("externalIPV4Address");
    }

    public String getIPv6Address() throws ConfigDBException {
        return getNetworkValue("ipv6Address");
    }

    private String getNetworkValue(String key) throws ConfigDBException {
        // A stored value that is not text, such as a number, comes back as its text form. Only a
        // missing value leads to the exception, whose message names the key, for example
        // "ipv6Address is not stored".
        String value = getSection("network").optString(key, null);
        if (value == null) {
            throw new ConfigDBException(key + " is not stored");
        }
        return value;
    }
}
