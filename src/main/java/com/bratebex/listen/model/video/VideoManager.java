package com.bratebex.listen.model.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import analytics2.ApiUrls;

/**
 * Holds the video events of the video-events feed, when the app's config enables them, and tells
 * its observers each time the feed loads.
 */
public class VideoManager extends Observable implements Observer {
    private static VideoManager instance;

    private final VideoEventFeed feed = new VideoEventFeed();

    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    /** True when the app's config section has videoEventsEnabled="true". */
    public boolean isEnabled() {
        ListenMainApplication app = ListenMainApplication.getInstance();
        return app != null && app.globalConfigFeed != null
                && "true".equalsIgnoreCase(app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "videoEventsEnabled"));
    }

    public void startVideoEventsFeed() {
        feed.stopFeed();
        feed.deleteObserver(this);
        feed.addObserver(this);
        feed.setUpdateInterval(300);
        feed.setMaxLoadErrors(0);
        feed.setUrl(ApiUrls.videoEventsUrl());
        feed.startFeed();
    }

    @Override
    public void update(Observable observable, Object data) {
        setChanged();
        notifyObservers(data);
    }

    public VideoEventItem getEvent(String id) {
        return feed.getEvent(id);
    }

    public VideoEventItem getFirstFeaturedEvent() {
        return feed.getFirstFeaturedEvent();
    }

    /** Whether there is a featured live event; live=false asks for one still to come. */
    public boolean hasFirstFeaturedEvent(boolean live) {
        VideoEventItem event = getFirstFeaturedEvent();
        return event != null && event.isLive() == live;
    }

    public List<VideoEventItem> getLivestreamEvents() {
        return feed.getLivestreamEvents();
    }

    public boolean hasLivestreamEvents() {
        return totalLivestreamEvents() > 0;
    }

    public int totalLivestreamEvents() {
        return getLivestreamEvents().size();
    }

    public List<VideoEventItem> getOnDemandEvents() {
        return feed.getOnDemandEvents();
    }

    public boolean hasOnDemandEvents() {
        return !getOnDemandEvents().isEmpty();
    }

    /** The other live and on-demand events than this one. */
    public List<VideoEventItem> getMoreEvents(VideoEventItem event) {
        List<VideoEventItem> events = new ArrayList<>();
        VideoEventItem featured = getFirstFeaturedEvent();
        if (featured != null && !featured.equals(event)) {
            events.add(featured);
        }
        for (VideoEventItem item : getLivestreamEvents()) {
            if (!item.equals(event)) {
                events.add(item);
            }
        }
        for (VideoEventItem item : getOnDemandEvents()) {
            if (!item.equals(event) && !events.contains(item)) {
                events.add(item);
            }
        }
        return events;
    }

    /** The heading shows in the event's colour while the event is live, and is hidden otherwise. */
    public void updateHeading(ViewGroup heading, VideoEventItem event) {
        if (heading == null) {
            return;
        }
        boolean live = event != null && event.isLive();
        heading.setVisibility(live ? View.VISIBLE : View.GONE);
        if (live) {
            heading.setBackgroundColor(event.getHighlightColor());
        }
    }

    /** "Live" while the event streams live, its live start date before, nothing after. */
    public void updateLiveStreamStatus(ViewGroup container, TextView text, VideoEventItem event) {
        if (container == null || text == null) {
            return;
        }
        ListenMainApplication app = ListenMainApplication.getInstance();
        if (event != null && event.isLive()) {
            text.setText(app.getLocalizedString("video_live"));
            container.setVisibility(View.VISIBLE);
        } else if (event != null && event.isEarly()) {
            text.setText(event.getLiveStartAtDate());
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
