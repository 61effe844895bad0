package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics server: records every event that the SDK sends it.
 */
public final class AnalyticsServer {
    private static final List<JSONObject> RECEIVED = new ArrayList<>();

    private AnalyticsServer() {
    }

    public static synchronized void send(JSONObject event) {
        RECEIVED.add(event);
    }

    /** The events received so far, oldest first. */
    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(RECEIVED);
    }
}
