/*
 * Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast), which is not served
 * here: the members the player framework calls, with plain in-memory behaviour.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

/** What a cast receiver plays: content id (URL), stream type, content type, metadata, custom data. */
public final class MediaInfo {
    public static final int STREAM_TYPE_INVALID = -1;
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_INVALID;
    private String contentType;
    private MediaMetadata metadata;
    private long streamDuration = -1;
    private JSONObject customData;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static final class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null) {
                throw new IllegalArgumentException("contentID cannot be null");
            }
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            if (streamType < STREAM_TYPE_INVALID || streamType > STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException("invalid stream type");
            }
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            info.streamDuration = duration;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
