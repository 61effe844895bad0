/*
 * Wraps one JSONObject of video metadata and reads each field from it on demand, so nothing is
 * parsed up front and any later change to that object, including edits made through toJSON(),
 * shows in the getters. fetch swaps in the entry VideoMetadataSource returns and only then hands
 * this same instance to the caller. Metadata and StreamInfo wrap the nested custom objects, and
 * the getters that build them never return a null wrapper.
 */
package video;

import org.json.JSONObject;

import standin.VideoMetadataSource;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * A video's metadata, as the video metadata source describes it (guid, title, subtitle,
 * thumbnailUrl, streamUrl, duration in ms, live, extended, customMetadata, customStreamInfo).
 */
public class VideoInfo {
    /** The host app's own metadata of the video. */
    public static class Metadata {
        private final JSONObject customMetadata;

        /**
         * Package-private, so only VideoInfo builds one, and getMetadata always passes a non-null
         * object.
         */
        Metadata(JSONObject customMetadata) {
            this.customMetadata = customMetadata;
        }

        public JSONObject getCustomMetadata() {
            return customMetadata;
        }
    }

    /** The host app's own data about the stream. */
    public static class StreamInfo {
        private final JSONObject customStreamInfo;

        StreamInfo(JSONObject customStreamInfo) {
            this.customStreamInfo = customStreamInfo;
        }

        public JSONObject getCustomStreamInfo() {
            return customStreamInfo;
        }
    }

    /**
     * Not final because fetch replaces it, and toJSON returns this same object, so tests and
     * callers that edit it change what every getter reports.
     */
    private JSONObject json;

    public VideoInfo() {
        // With an empty object every getter gives its fallback: null strings, false flags, empty
        // custom objects, and toString gives "null [null]".
        this(new JSONObject());
    }

    public VideoInfo(JSONObject json) {
        this.json = json;
    }

    /** Fills this video from the metadata source's entry for videoId. */
    public void fetch(String videoId, final ICommandCallback<VideoInfo> callback) {
        VideoMetadataSource.lookUp(videoId, new ICommandCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject entry) {
                // Assigned before the callback runs so the caller already reads the new entry; on
                // failure the old object stays in place.
                json = entry;
                callback.onSuccess(VideoInfo.this);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    public String getGuid() {
        // optString with a null default gives null when the key is absent or holds JSON null, and
        // converts a non-string value with toString.
        return json.optString("guid", null);
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    public String getSubtitle() {
        return json.optString("subtitle", null);
    }

    public String getThumbnailUrl() {
        return json.optString("thumbnailUrl", null);
    }

    public boolean isLive() {
        // An absent key, or a value that is neither a boolean nor a "true"/"false" string, gives
        // false.
        return json.optBoolean("live", false);
    }

    public boolean isExtended() {
        return json.optBoolean("extended", false);
    }

    public Metadata getMetadata() {
        JSONObject custom = json.optJSONObject("customMetadata");
        // A present nested object is wrapped as is, so writes to it change this video's JSON; a
        // missing one gets a fresh empty object each call, so writes to that are lost.
        return new Metadata(custom == null ? new JSONObject() : custom);
    }

    public StreamInfo getStreamInfo() {
        JSONObject custom = json.optJSONObject("customStreamInfo");
        return new StreamInfo(custom == null ? new JSONObject() : custom);
    }

    public JSONObject toJSON() {
        return json;
    }

    @Override
    public String toString() {
        // For title "Pilot" and guid "v1" this gives "Pilot [v1]".
        return getTitle() + " [" + getGuid() + "]";
    }
}
