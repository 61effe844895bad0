package standin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Stand-in for the video metadata service: answers from the entries that the host app (or a test)
 * put in; an unknown id is a VIDEO_NOT_FOUND failure.
 */
public final class VideoMetadataSource {
    private static final Map<String, JSONObject> VIDEOS = new HashMap<>();

    private VideoMetadataSource() {
    }

    public static synchronized void put(String videoId, JSONObject entry) {
        VIDEOS.put(videoId, entry);
    }

    public static void lookUp(String videoId, ICommandCallback<JSONObject> callback) {
        JSONObject entry;
        synchronized (VideoMetadataSource.class) {
            entry = VIDEOS.get(videoId);
        }
        if (entry == null) {
            callback.onFailure(new BelsarioError("VIDEO_NOT_FOUND", "no video " + videoId));
        } else {
            callback.onSuccess(entry);
        }
    }
}
