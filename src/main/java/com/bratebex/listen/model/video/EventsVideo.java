/*
 * One recorded video of an event, filled by Gson. Its helpers format its length, read stream and
 * thumbnail addresses from its assets, and check a login flag in its key/value metadata. Its
 * natural order is by publishedAt, which VideoEventItem.getHighlights uses to sort an event's
 * videos.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventsVideo implements Serializable, Comparable<EventsVideo> {

    private static final String TAG = EventsVideo.class.getSimpleName();

    public String videoId;
    public String title;
    public String publishedAt;
    public int duration;
    public String description;
    public EventsAsset assets;
    public ArrayList<VideoMetadata> metadata;
    public boolean panoramic;
    public boolean mp4Support;

    /**
     * Formats duration seconds as HH:MM:SS, or as MM:SS when under an hour, and pads each part
     * under 10 with a leading zero. For example, 3725 gives 1 h, 2 min and 5 s, so "01:02:05",
     * while 125 gives "02:05".
     */
    public String getDuration() {
        int hours = this.duration / 3600;
        int minutes = (this.duration - hours * 3600) / 60;
        int seconds = (this.duration - hours * 3600) - minutes * 60;

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            if (hours < 10) {
                sb.append("0");
            }
            sb.append(hours).append(":");
        }
        if (minutes < 10)
            sb.append("0");
        sb.append(minutes).append(":");
        if (seconds < 10)
            sb.append("0");
        sb.append(seconds);

        return sb.toString();
    }

    public String getThumbnailUrl() {
        if (assets != null) {
            return assets.thumbnail;
        }
        return null;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    /**
     * Returns the HLS address, or null when the feed gave no assets.
     */
    public String getVideoUrl() {
        if (assets != null) {
            return assets.hls;
        }
        return null;
    }

    /**
     * True only when some metadata entry has key exactly loginRequired and value exactly yes. A
     * null or empty list gives false.
     */
    public boolean isLoginRequired() {
        if (metadata != null && metadata.size() > 0) {
            for (VideoMetadata md : metadata) {
                if (md.key.equals("loginRequired") && md.value.equals("yes")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "EventsVideo{" +
                "videoId='" + videoId + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", assets=" + assets +
                ", panoramic=" + panoramic +
                ", mp4Support=" + mp4Support +
                '}';
    }

    @Override
    public int compareTo(EventsVideo o) {
        // Parses publishedAt without milliseconds or zone, so it is read in the device's default
        // time zone. If either date fails to parse, the two videos compare as equal.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            return df.parse(this.publishedAt).compareTo(df.parse(o.publishedAt));
        } catch (Exception e) {
            return 0;
        }
    }


    public class VideoMetadata implements Serializable {
        public String key;
        public String value;

        private VideoMetadata() {}
    }

}
