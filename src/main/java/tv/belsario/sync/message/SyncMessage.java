/*
 * The base message on the channel between the SDK and the TV: a name, a type and a data object.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * A message on the channel between the SDK and the TV: a name ("startVideo", "play", "hello"...),
 * a type ("req", "resp", "evt") and its data.
 */
public class SyncMessage {
    private final String name;
    private final String type;
    private final JSONObject data;

    public SyncMessage(String name, String type, JSONObject data) {
        this.name = name;
        this.type = type;
        // Null data becomes an empty object, so getData never returns null. Data that is passed in
        // is kept as given.
        this.data = data == null ? new JSONObject() : data;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public JSONObject getData() {
        return data;
    }
}
