/*
 * Reads layout values from a config section. An "extended" sub-object can override top-level keys
 * for extended videos.
 */
package tv.belsario.api;

import org.json.JSONObject;

/**
 * The layouts section of the config. Extended videos read their values from its "extended" object
 * first.
 */
public class LayoutsConfig {
    private final JSONObject layouts;

    public LayoutsConfig(JSONObject layouts) {
        this.layouts = layouts;
    }

    /** The value of key for a video that is extended or not; "" when the config has none. */
    public String getValue(String key, boolean isExtended) {
        JSONObject extended = layouts.optJSONObject("extended");
        // The override applies only to keys present in "extended". For example, with extended
        // {"a":"x"} and top-level {"b":"z"}, an extended video asking for "b" gets "z".
        if (isExtended && extended != null && extended.has(key)) {
            return extended.optString(key, "");
        }
        return layouts.optString(key, "");
    }
}
