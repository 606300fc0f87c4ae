/*
 * Loads the events feed JSON with Gson into one VideoEventsItem, keeps it as the current feed, and
 * answers queries that split its events into featured, live and on-demand lists. parseData must
 * run before the query methods return anything; until then, or after clear, they return null or
 * empty lists. Each query re-evaluates every item against the current time, so the same feed can
 * give different lists from call to call. Observers are told the result of each parse: either the
 * parsed feed or the JsonSyntaxException.
 */
package com.bratebex.listen.model.video;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;

import app.advert.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VideoEventFeed extends Feed {

    private static final String TAG = VideoEventFeed.class.getSimpleName();
    /**
     * Current parsed feed. It is replaced by each successful parseData and set to null by clear.
     */
    private VideoEventsItem videoEventsItem;
    private Gson gson;


    /**
     * Gson's defaults use identity field naming, so JSON keys must match the Java field names
     * exactly.
     */
    public VideoEventFeed() {
        // Gson's defaults: identity field naming
        gson = new Gson();
    }

    public void clear() {
        videoEventsItem = null;
    }

    /**
     * Linear search by the item's numeric id written as text, so "42" matches id 42. Returns null
     * when nothing matches.
     */
    public VideoEventItem getEvent(String id) {
        if (videoEventsItem != null && videoEventsItem.items != null) {
            for (VideoEventItem vei : videoEventsItem.items) {
                if (vei.getId().equals(id)) {
                    return vei;
                }
            }
        }
        return null;
    }

    /**
     * Featured, not yet finished, currently running livestream events other than the first one,
     * which getFirstFeaturedEvent returns separately. Exclusion uses VideoEventItem.equals, so it
     * works by id.
     */
    public List<VideoEventItem> getFeaturedEvents() {
        List<VideoEventItem> list = new ArrayList<>();

        if (videoEventsItem != null && videoEventsItem.items != null) {
            VideoEventItem mainevent = getFirstFeaturedEvent();

            if (mainevent != null) {
                for (VideoEventItem vei : videoEventsItem.items) {
                    if (vei.isPost() == false && vei.equals(mainevent) == false && vei.isFeaturedEvent && vei.isLivestream())
                        list.add(vei);
                }
            }
        }

        return list;
    }

    /**
     * First item in feed order that is featured, not past its live end, and inside its startAt to
     * endAt livestream window.
     */
    public VideoEventItem getFirstFeaturedEvent() {
        if (videoEventsItem != null && videoEventsItem.items != null) {
            for (VideoEventItem vei : videoEventsItem.items) {
                if (vei.isPost() == false && vei.isFeaturedEvent && vei.isLivestream())
                    return vei;
            }
        }

        return null;
    }

    /**
     * All non-post live streams except the featured main event. When there is no main event, no
     * item is left out.
     */
    public List<VideoEventItem> getLivestreamEvents() {
        List<VideoEventItem> list = new ArrayList<>();

        VideoEventItem mainEvent = getFirstFeaturedEvent();

        if (videoEventsItem != null && videoEventsItem.items != null) {
            for (VideoEventItem vei : videoEventsItem.items) {
                if (vei.isPost() == false && vei.isLivestream()) {
                    if (mainEvent == null || (vei.equals(mainEvent) == false)) {
                        list.add(vei);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Events not yet past endAt that fall inside an on-demand window per isOnDemand and have at
     * least one video.
     */
    public List<VideoEventItem> getOnDemandEvents() {
        List<VideoEventItem> list = new ArrayList<>();

        if (videoEventsItem != null && videoEventsItem.items != null) {
            for (VideoEventItem vei : videoEventsItem.items) {
                if (vei.isExpired() == false && vei.isOnDemand() && vei.hasVideos()) {
                    list.add(vei);
                }
            }
        }

        return list;
    }

    @Override
    public void parseData(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            // If Gson throws here, the field keeps the previous feed. Gson returns null for an
            // empty stream, which sets the field to null and is then reported as a syntax error.
            videoEventsItem = gson.fromJson(reader, VideoEventsItem.class);
            if (videoEventsItem == null) {
                throw new JsonSyntaxException("Empty feed");
            }
            // Dates must be normalised before any query, because every date check in
            // VideoEventItem parses with a numeric zone pattern.
            videoEventsItem.updateTimezones();
            videoEventsItem.toString();
        } catch (JsonSyntaxException jse) {
            jse.getMessage();
            setChanged();
            // Observers get the exception object instead of a feed.
            notifyObservers(jse);
            return;
        }

        setChanged();
        notifyObservers(videoEventsItem);
    }

    /**
     * Top-level JSON object of the feed. Its items array becomes the list that every query walks.
     */
    public class VideoEventsItem {
        public ArrayList<VideoEventItem> items;

        private VideoEventsItem() {}

        @Override
        public String toString() {
            return "VideoEventsItem{" +
                    "" +
                    ", items=" + items +
                    '}';
        }

        // Normalises the UTC 'Z' suffix of every item's date strings to '+0000'
        public void updateTimezones() {
            if (items != null && items.size() > 0) {
                for (VideoEventItem vei : items) {
                    vei.updateTimezones();
                }
            }
        }
    }
}
