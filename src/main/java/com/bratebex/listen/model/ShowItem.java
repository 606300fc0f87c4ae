/*
 * Gson model for one show entry, which may carry a nested listen-again show, podcast channel or
 * box set alongside its own top-level fields. The getters resolve each displayed value by checking
 * the nested objects in a fixed order: listen-again first, then podcast, then box set. Each getter
 * returns the value from the first one present. Only getTitle falls back to the top-level title,
 * while the station code, entity type and analytics type treat any item lacking the first two as a
 * box set. ShowsFeed builds its id map, filters and sort from these getters and flags.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowItem {

    /**
     * The three nested JSON keys match the strings getEntityType returns, so the entity type
     * always names the object that supplied the data.
     */
    @SerializedName("listenagain_show")
    public ListenAgainShowItem listenAgainShow;

    public String id;
    public String url;
    public String title;
    @SerializedName("shuttle_url")
    public String shuttleUrl;
    @SerializedName("app_url")
    public String appUrl;
    public String type;
    @SerializedName("is_premium_only")
    public boolean isPremiumOnly;
    @SerializedName("is_downloadable")
    public boolean isDownloadable;
    @SerializedName("num_audibles")
    public int numAudibles;
    @SerializedName("is_featured")
    public boolean isFeatured;                  // should show or hide on Featured part of the screen
    @SerializedName("last_episode_published_at")
    public String lastEpisodePublishedAt;       // date string for the last published episode. Format 2018-05-24 08:00:00

    // Box set item
    @SerializedName("boxset")
    public BoxSetItem boxSet;

    // Podcast channel item
    @SerializedName("podcast")
    public PodcastChannelItem podcastChannel;

    /**
     * Unlike getTitle, a box set prefers its subtitle and uses its title only when the subtitle is
     * null; there is no fallback to the top-level title.
     */
    public String getHighlightedTitle () {

        if (listenAgainShow != null)
            return listenAgainShow.showTitle.trim();

        if (podcastChannel != null)
            return podcastChannel.podcastChannelTitle.trim();

        if (boxSet != null) {
            if (boxSet.boxSetSubtitle != null)
                return boxSet.boxSetSubtitle.trim();
            return boxSet.boxSetTitle.trim();
        }

        return null;
    }

    public String getTitle () {

        if (listenAgainShow != null)
            return listenAgainShow.showTitle.trim();

        if (podcastChannel != null)
            return podcastChannel.podcastChannelTitle.trim();

        if (boxSet != null)
            return boxSet.boxSetTitle.trim();

        if (title != null)
            return title.trim();

        return null;
    }

    /**
     * Each source is used only if its text is non-null and non-empty, so an empty listen-again
     * description falls through to the podcast or box set one; null means none of them had text.
     */
    public String getDescription () {

        if (listenAgainShow != null && listenAgainShow.showDescription != null && !listenAgainShow.showDescription.isEmpty())
            return listenAgainShow.showDescription.trim();

        if (podcastChannel != null && podcastChannel.podcastChannelDescription != null && !podcastChannel.podcastChannelDescription.isEmpty())
            return podcastChannel.podcastChannelDescription.trim();

        if (boxSet != null && boxSet.boxSetDescription != null && !boxSet.boxSetDescription.isEmpty())
            return boxSet.boxSetDescription.trim();

        return null;
    }

    public String getImageUrl () {

        if (listenAgainShow != null)
            return listenAgainShow.showWideImageUrl;

        if (podcastChannel != null)
            return podcastChannel.podcastChannelWideImageUrl;

        if (boxSet != null)
            return boxSet.boxSetWideImageUrl;

        return null;
    }

    /**
     * For listen-again shows the square image wins and the plain image is the fallback; the other
     * two kinds each have a single image field.
     */
    public String getHighlightedImageUrl () {

        if (listenAgainShow != null) {
            if (listenAgainShow.showSquareImageUrl != null)
                return listenAgainShow.showSquareImageUrl;
            else
                return listenAgainShow.showImageUrl;
        }

        if (podcastChannel != null)
            return podcastChannel.podcastChannelImageUrl;

        if (boxSet != null)
            return boxSet.boxSetImageUrl;

        return null;
    }

    /**
     * Returns -1 when no nested object is present, so all such items share one key in
     * ShowsFeed.showsMap.
     */
    public int getId () {

        if (listenAgainShow != null)
            return listenAgainShow.showId;

        if (podcastChannel != null)
            return podcastChannel.podcastChannelId;

        if (boxSet != null)
            return boxSet.boxSetId;

        return -1;
    }

    public String getStationCode () {
        if (listenAgainShow != null)
            return listenAgainShow.stationCode;

        if (podcastChannel != null)
            return podcastChannel.stationCode;

        // default to boxset
        return boxSet.stationCode;
    }

    public String getEntityType () {
        if (listenAgainShow != null)
            return "listenagain_show";

        if (podcastChannel != null)
            return "podcast";

        // default to boxset
        return "boxset";
    }

    public String getAnalyticsType () {
        if (listenAgainShow != null)
            return "/listenagain/";

        if (podcastChannel != null)
            return "/podcast/";

        // default to boxset
        return "/boxset/";
    }

    /**
     * For a podcast channel with id 42 this gives podcast:42; an item with no nested object gives
     * boxset:-1.
     */
    public String getAnalyticsId () { return getEntityType() + ":" + getId(); }

    /**
     * A new formatter is built per call and parses in the device's default time zone; unparseable
     * text yields null, just like a missing value.
     */
    public Date getLastEpisodePublishedDate () {
        if (lastEpisodePublishedAt == null)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdf.parse(lastEpisodePublishedAt);
        } catch (ParseException e) {

        }
        return null;
    }

    public boolean isAdultsOnly () {
        return boxSet != null && boxSet.boxSetAdultsOnly;
    }

    /**
     * Matches the channel episode type serial in any letter case, for example Serial or SERIAL.
     */
    public boolean isSerialPodcast () {

        return podcastChannel != null &&
               podcastChannel.podcastChannelEpisodeType != null &&
               podcastChannel.podcastChannelEpisodeType.equalsIgnoreCase("serial");

    }

    /**
     * Prints only the top-level title, type and premium flag, not the nested objects.
     */
    @Override
    public String toString() {
        return "ShowItem{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", isPremiumOnly='" + isPremiumOnly +
                '\'' +
                '}';
    }
}
