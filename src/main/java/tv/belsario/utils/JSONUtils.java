/*
 * Static helpers that copy JSONObject entries under new key names. flatten walks nested objects
 * recursively into a given target, while prefixAttributeKeysWith renames only top-level keys into
 * a new object.
 */
package tv.belsario.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class JSONUtils {
    private JSONUtils() {
    }

    /**
     * Copies every leaf of source into target, nested keys joined with "_" behind the prefix
     * (a null prefix adds none).
     */
    public static void flatten(String prefix, JSONObject source, JSONObject target) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String name = prefix == null ? key : prefix + "_" + key;
            Object value = source.get(key);
            // Only JSONObject values recurse; arrays and all other values are copied as they are.
            // With a null prefix, {"a":{"b":1},"c":2} gives a_b=1 and c=2. When two keys flatten
            // to the same name, the one that comes later in iteration order wins. A JSONException
            // from put ends the whole call.
            if (value instanceof JSONObject) {
                flatten(name, (JSONObject) value, target);
            } else {
                target.put(name, value);
            }
        }
    }

    /**
     * A new object whose keys are those of source, each written as prefix + separator + key.
     */
    public static JSONObject prefixAttributeKeysWith(String prefix, String separator, JSONObject source) {
        JSONObject result = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // With prefix "x" and separator ".", key k becomes "x.k". If a put fails, the
                // error is logged and only that key is skipped.
                result.put(prefix + separator + key, source.get(key));
            } catch (JSONException e) {
                Logger.e("VZBSDK_JSONUtils", e.getMessage());
            }
        }
        return result;
    }
}
