/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

/** How a RemoteMediaClient loads media: autoplay, start position and custom data. */
public final class MediaLoadOptions {
    private final boolean autoplay;
    private final long playPosition;
    private final JSONObject customData;

    MediaLoadOptions(Builder builder) {
        autoplay = builder.autoplay;
        playPosition = builder.playPosition;
        customData = builder.customData;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static final class Builder {
        private boolean autoplay = true;
        private long playPosition;
        private JSONObject customData;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            this.playPosition = playPosition;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(this);
        }
    }
}
