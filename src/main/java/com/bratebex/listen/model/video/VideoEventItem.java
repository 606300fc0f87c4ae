/*
 * One event from the feed, filled by Gson, holding its schedule as date strings along with its
 * videos, live streams and shuttle links. Every time-based check parses those strings with the
 * pattern yyyy-MM-dd'T'HH:mm:ss.SSSZ and compares them with the device clock at the moment of the
 * call. So results change over time and depend on updateTimezones having run first. Two windows
 * matter: startAt to endAt, used by the livestream and expiry checks, and liveStartAt to
 * liveEndAt, used by the live, post and countdown checks. Parse failures are swallowed and each
 * method falls back to its own default.
 */
package com.bratebex.listen.model.video;

import android.graphics.Color;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class VideoEventItem implements Serializable {

    private static final String TAG = VideoEventItem.class.getSimpleName();
    private static final int MS_IN_AN_HOUR = 3600000;

    public int id;

    /**
     * Compared with "livestream" in isLivestream and with "onDemand" in isOnDemand; any other
     * value matches neither.
     */
    public String eventType;

    /**
     * Overall event window. isLivestream needs now strictly between these two, and endAt also
     * bounds on-demand viewing and expiry.
     */
    public String startAt;
    public String endAt;

    public String title;
    public String description;

    /**
     * Live broadcast window, read by isLive, isFeaturedLive, isEarly, isPost, isOnDemand,
     * getCountdown and getDurationSecs.
     */
    public String liveStartAt;
    public String liveEndAt;

    public String imageHeroSmall;
    public String imageHeroLarge;
    /**
     * Colour string handed to Color.parseColor by getHighlightColor.
     */
    public String highlightColour;
    public ArrayList<EventsVideo> videos;

    public ArrayList<EventsLiveStream> eventsLivestreams;

    public ArrayList<EventsShuttleLink> eventsShuttlelinks;

    public String status;
    public String slug;
    public ArrayList<Integer> regionIds;
    public ArrayList<Integer> stationIds;
    public ArrayList<Integer> appIds;
    public boolean isLoginRequired;

    public boolean isPremiumOnly;
    public boolean isFeaturedEvent;

    public String updatedAt;
    public String createdAt;
    public boolean isLivePopupEnabled;
    public String livePopupTitle;
    public String livePopupDescription;
    public String livePopupImageHero;
    public String livePopupButtonUrl;
    public String livePopupButtonText;

    /**
     * Identity is the numeric id alone, matching hashCode. Two copies of an event from different
     * parses are therefore equal, and the feed relies on this to drop its main event from its
     * lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoEventItem item = (VideoEventItem) o;
        return Objects.equals(this.id, item.id);
    }

    /**
     * Splits the time until liveStartAt into whole days, hours and minutes, truncating each unit
     * and subtracting it before computing the next. For example, 1 day 3 h 20 min 40 s ahead gives
     * 1, 3 and 20, and the seconds are dropped. A past start gives zero or negative parts. An
     * unparsable date returns the countdown with no setters called.
     */
    public VideoEventCountdown getCountdown() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateFormat liveformat = new SimpleDateFormat("d MMM, H:mma");
        DateFormat daytimeformat = new SimpleDateFormat("d MMM");

        VideoEventCountdown countdown = new VideoEventCountdown();
        try {
            Date live = df.parse(this.liveStartAt);
            Date insts = new Date();

            long timeUntilEvent = live.getTime() - insts.getTime();

            int days = (int) TimeUnit.MILLISECONDS.toDays(timeUntilEvent);
            long daysInMs = TimeUnit.DAYS.toMillis(days);
            timeUntilEvent = timeUntilEvent - daysInMs;
            int hours = (int) TimeUnit.MILLISECONDS.toHours(timeUntilEvent);
            long hoursInMs = TimeUnit.HOURS.toMillis(hours);
            timeUntilEvent = timeUntilEvent - hoursInMs;
            int mins = (int) TimeUnit.MILLISECONDS.toMinutes(timeUntilEvent);
            long minsInMs = TimeUnit.MINUTES.toMillis(mins);
            timeUntilEvent = timeUntilEvent - minsInMs;
            int secs = (int) TimeUnit.MILLISECONDS.toSeconds(timeUntilEvent);

            countdown.setDays(days);
            countdown.setHours(hours);
            countdown.setMinutes(mins);

        } catch (Exception e) {
        }

        return countdown;
    }


    /**
     * Same arithmetic as getCountdown, but measured to endAt instead of liveStartAt.
     */
    public VideoEventCountdown getCountdownUntilExpiry() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateFormat liveformat = new SimpleDateFormat("d MMM, H:mma");
        DateFormat daytimeformat = new SimpleDateFormat("d MMM");

        VideoEventCountdown countdown = new VideoEventCountdown();
        try {
            Date live = df.parse(this.endAt);
            Date insts = new Date();

            long timeUntilEvent = live.getTime() - insts.getTime();

            int days = (int) TimeUnit.MILLISECONDS.toDays(timeUntilEvent);
            long daysInMs = TimeUnit.DAYS.toMillis(days);
            timeUntilEvent = timeUntilEvent - daysInMs;
            int hours = (int) TimeUnit.MILLISECONDS.toHours(timeUntilEvent);
            long hoursInMs = TimeUnit.HOURS.toMillis(hours);
            timeUntilEvent = timeUntilEvent - hoursInMs;
            int mins = (int) TimeUnit.MILLISECONDS.toMinutes(timeUntilEvent);
            long minsInMs = TimeUnit.MINUTES.toMillis(mins);
            timeUntilEvent = timeUntilEvent - minsInMs;
            int secs = (int) TimeUnit.MILLISECONDS.toSeconds(timeUntilEvent);

            countdown.setDays(days);
            countdown.setHours(hours);
            countdown.setMinutes(mins);

        } catch (Exception e) {
        }

        return countdown;
    }

    /**
     * Formats createdAt as day, short month and time in the device's default zone. Returns
     * "<Unknown date>" when the value is missing or unparsable.
     */
    public String getCreatedAtDate() {
        DateFormat daytimeformat = new SimpleDateFormat("d MMM, H:mma");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date expiryDate = df.parse(this.createdAt);
            return daytimeformat.format(expiryDate);
        } catch (Exception e) {
        }
        return "<Unknown date>";
    }

    public String getDescription() {
        return description;
    }

    /**
     * Length of the live window in seconds; for example, a 90-minute window gives 5400. Returns 0
     * when either date fails to parse.
     */
    public int getDurationSecs() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date startTime = df.parse(this.liveStartAt);
            Date endTime = df.parse(this.liveEndAt);

            int duration = (int) ((endTime.getTime() - startTime.getTime()) / 1000);

            return duration;
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Same formatting and fallback as getCreatedAtDate, applied to endAt.
     */
    public String getEndAtDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateFormat daytimeformat = new SimpleDateFormat("d MMM, H:mma");


        try {
            Date expiryDate = df.parse(this.endAt);
            return daytimeformat.format(expiryDate);
        } catch (Exception e) {
        }
        return "<Unknown date>";
    }

    /**
     * An unrecognised colour string makes Color.parseColor throw IllegalArgumentException, which
     * this method does not catch.
     */
    public int getHighlightColor() {
        int bg = Color.parseColor(highlightColour);
        return bg;
    }

    /**
     * Sorts the videos list in place by publishedAt, so the field itself is reordered, not just
     * the returned list.
     */
    public List<EventsVideo> getHighlights() {
        if (videos != null) {
            Collections.sort(videos);
        }
        return videos;
    }

    /**
     * Numeric id as text, which is the form that the feed's getEvent compares against.
     */
    public String getId() {
        return String.valueOf(id);
    }

    public String getImageHeroLargeUrl() {
        return imageHeroLarge;
    }

    public String getImageHeroSmallUrl() {
        return imageHeroSmall;
    }

    /**
     * Same formatting and fallback as getCreatedAtDate, applied to liveStartAt.
     */
    public String getLiveStartAtDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateFormat daytimeformat = new SimpleDateFormat("d MMM, H:mma");

        try {
            Date expiryDate = df.parse(this.liveStartAt);
            return daytimeformat.format(expiryDate);
        } catch (Exception e) {
        }
        return "<Unknown date>";
    }

    /**
     * Replaces #DAY# in the given text with the day and short month name of liveStartAt. If the
     * date fails to parse, the text comes back unchanged.
     */
    public String getRecordedDate(String replaceToken) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        DateFormat daytimeformat = new SimpleDateFormat("d MMM");

        String resultText = replaceToken;
        try {
            Date recordedDate = df.parse(this.liveStartAt);
            resultText = replaceToken.replace("#DAY#", daytimeformat.format(recordedDate));
        } catch (Exception e) {
        }

        return resultText;
    }

    /**
     * Prefers an exact app and station match, otherwise falls back to the first link for the app.
     * For example, with links (app 5, station 1, A) and (app 5, station 2, B): app 5 with station
     * 2 gives B, app 5 with station 9 gives A, and app 7 gives null.
     */
    public String getShuttleLinkUrl(int appId, int stationId) {
        String url = null;

        EventsShuttleLink defLink = null;
        if (eventsShuttlelinks != null && eventsShuttlelinks.size() > 0) {
            for (EventsShuttleLink shuttleLink : eventsShuttlelinks) {
                if (defLink == null && shuttleLink.appId == appId) {
                    defLink = shuttleLink;
                }
                if (shuttleLink.appId == appId && shuttleLink.stationId == stationId) {
                    return shuttleLink.shuttlelinkUrl;
                }
            }
        }

        return defLink != null ? defLink.shuttlelinkUrl : url;
    }

    /**
     * Trimmed title; unlike EventsVideo.getTitle, a null title stays null.
     */
    public String getTitle() {
        return title != null ? title.trim() : null;
    }

    /**
     * HLS address of the first live stream that has assets, skipping streams without assets.
     * Returns null if no stream has assets.
     */
    public String getVideoUrl() {
        if (eventsLivestreams != null && eventsLivestreams.size() > 0) {
            for (EventsLiveStream stream : eventsLivestreams) {
                if (stream.assets != null) {
                    return stream.assets.hls;
                }
            }
        }
        return null;
    }

    public boolean hasHighlights() {
        return videos != null && videos.size() > 0;
    }

    public boolean hasLivePopup() {
        return isLivePopupEnabled;
    }

    public boolean hasVideos() {
        return videos != null && videos.size() > 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    /**
     * True only while now is strictly before liveStartAt. A missing or unparsable start gives
     * false.
     */
    public boolean isEarly() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date d = df.parse(this.liveStartAt);
            Date insts = new Date();

            return insts.before(d);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A missing or unparsable endAt counts as expired, which keeps such items out of
     * getOnDemandEvents.
     */
    public boolean isExpired() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date endDate = df.parse(this.endAt);
            Date insts = new Date();
            return insts.after(endDate);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Same window test as isLive, but only when isFeaturedEvent is set.
     */
    public boolean isFeaturedLive() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        boolean isActive = false;
        if (this.isFeaturedEvent) {
            try {
                Date insts = new Date();
                Date liveStart = df.parse(this.liveStartAt);
                Date liveEnd = df.parse(this.liveEndAt);
                if (insts.after(liveStart) && insts.before(liveEnd)) {
                    isActive = true;
                }
            } catch (Exception e) {
            }
        }
        return isActive;
    }


    /**
     * True only when now is strictly inside the live window. At the exact start or end instant it
     * is false, and so is any parse failure.
     */
    public boolean isLive() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        boolean isActive = false;
        try {
            Date insts = new Date();
            Date liveStart = df.parse(this.liveStartAt);
            Date liveEnd = df.parse(this.liveEndAt);
            if (insts.after(liveStart) && insts.before(liveEnd)) {
                isActive = true;
            }
        } catch (Exception e) {
        }
        return isActive;
    }

    /**
     * Needs eventType exactly "livestream" and now strictly inside startAt to endAt. The live
     * window plays no part here.
     */
    public boolean isLivestream() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        boolean isActive = false;
        if (this.eventType.equals("livestream")) {
            try {
                Date insts = new Date();
                Date startDate = df.parse(this.startAt);
                Date endDate = df.parse(this.endAt);
                if (insts.after(startDate) && insts.before(endDate)) {
                    isActive = true;

                }
            } catch (Exception e) {
            }
        }
        return isActive;
    }

    /**
     * With liveEndAt set, the item is on demand when now is between liveEndAt and endAt, or when
     * eventType is "onDemand" and liveEndAt has passed even if endAt has too; either case also
     * needs at least one video. Without liveEndAt, only an "onDemand" type before endAt counts,
     * and videos are not checked. Parse failures give false.
     */
    public boolean isOnDemand() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        boolean onDemandProps = false;
        try {

            Date insts = new Date();
            Date endDate = df.parse(this.endAt);
            if (this.liveEndAt != null) {
                // Event with a live end date
                Date liveEndDate = df.parse(this.liveEndAt);

                // After live and before on-demand expiry
                boolean liveOnDemand = insts.after(liveEndDate) && insts.before(endDate);

                // On-demand event after its live end
                boolean expiredOnDemand = (this.eventType != null && this.eventType.equals("onDemand") && insts.after(liveEndDate));

                boolean result = liveOnDemand || expiredOnDemand;
                if (result || expiredOnDemand) {
                    // Only counts as on demand when it has videos
                    result = videos != null && videos.size() > 0;
                }
                return result;
            } else {
                // Without a live end date only the on-demand end date counts
                if (this.eventType != null && this.eventType.equals("onDemand")) {
                    return (insts.before(endDate));
                }
            }
        } catch (Exception e) {
        }
        return onDemandProps;
    }

    /**
     * True once liveEndAt has passed, and also when there is no liveEndAt at all. Only an
     * unparsable liveEndAt gives false. The feed uses this to keep finished events out of its live
     * lists.
     */
    public boolean isPost() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date insts = new Date();
            if (this.liveEndAt != null) {
                Date endDate = df.parse(this.liveEndAt);
                return insts.after(endDate);
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public String toString() {
        return "VideoEventItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", liveStartAt='" + liveStartAt + '\'' +
                ", imageHeroSmall='" + imageHeroSmall + '\'' +
                '}';
    }

    // Replaces the 'Z' suffix marking UTC in the date strings with '+0000',
    // which the date format's 'Z' pattern parses
    public void updateTimezones() {
        if (startAt != null)
            startAt = startAt.replace("Z", "+0000");
        if (endAt != null)
            endAt = endAt.replace("Z", "+0000");
        if (liveStartAt != null)
            liveStartAt = liveStartAt.replace("Z", "+0000");
        if (liveEndAt != null)
            liveEndAt = liveEndAt.replace("Z", "+0000");
        if (createdAt != null)
            createdAt = createdAt.replace("Z", "+0000");
        if (updatedAt != null)
            updatedAt = updatedAt.replace("Z", "+0000");
    }

}
