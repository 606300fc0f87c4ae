package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

/**
 * One station as parsed from the feed JSON; equality and hashing use stationId only, while natural
 * ordering is by name.
 */
public class StationListItem implements Comparable<StationListItem> {

    public static final int DEFAULT_STREAM_DELAY_SECS = 60;

    /**
     * Shared across all items; SimpleDateFormat is not thread-safe, so concurrent parsing can give
     * wrong times.
     */
    public static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public int stationId;
    public int stationAppId;
    public int hasSchedule = 0;
    public String stationCode;
    public String stationName;
    private String stationBrandCode;
    private StationListBrandItem brand;
    public String stationBrandColour;
    public String stationTwitter;
    public String stationStrapline;
    public String stationHomepage;
    public String stationListenBarLogo;
    public String stationHeaderLogo;
    public String stationSmartLink;
    public String stationType;
    public String stationPlaylistUrl;
    public String stationScheduleURL;
    public String stationStudioEmail;
    public StationListNowPlayingItem stationNowPlaying;
    public StationListOnAirItem stationOnAir;
    public ArrayList<StationListItem> stationSplits;
    public ArrayList<StationListItem> stationRelated;

    public int hlsStreamEnabled = 0;
    public int hlsInteractiveStream = 0;
    public int hlsPlayFromShowStart = 0;
    public int hlsPlayFromSongStart = 0;
    public int hlsSuperBuffer = 0;
    public int premiumEnabled = 0;
    public int premiumOnlyStation = 0;
    public int rcsSkipEnabled = 0;
    public int hlsDvrSkipEnabled = 0;

    public int brandOrder;

    /**
     * Overwritten by the feed value when present; otherwise 60 seconds.
     */
    public int stationStreamDelay = DEFAULT_STREAM_DELAY_SECS;

    public StationListItem() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        StationListItem that = (StationListItem) o;
        // Consistent with hashCode, which also uses only stationId; two items with the same id but
        // different codes are equal.
        return Objects.equals(stationId, that.stationId);
    }

    public String getAnalyticsId() {
        return "station:" + stationCode;
    }

    /**
     * @return analytics track information
     */
    public String getAnalyticsTrackInfo(boolean includeIdentifier) {
        StringBuilder sbTrack = new StringBuilder();
        if (includeIdentifier) {
            sbTrack.append(stationCode);
            sbTrack.append(" | ");
        }
        if (hasTrackInfo()) {
            sbTrack.append(getArtist());
            sbTrack.append(" | ");
            sbTrack.append(getTrack());
        } else
            sbTrack.append("None | None");
        return sbTrack.toString();
    }

    /**
     * @return A string that represents the "artist" of the Station
     * For example, the artist name of the current song being played.
     */
    public String getArtist() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingArtist != null)
            return stationNowPlaying.nowPlayingArtist;
        return "";
    }

    public StationListBrandItem getBrand() {
        return brand;
    }

    public String getBrandCode() {
        if (brand != null)
            return brand.brandCode;
        // A nested brand object takes priority over the flat stationBrandCode field.
        return stationBrandCode;
    }

    public String getBrandName() {
        if (brand != null)
            return brand.brandName;
        return "";
    }

    /**
     * @return The same value as station code.
     */
    public String getId(String splitStationName) {
        // Falls back to this station's own code when no split has the given name.
        return getStationListItemInSplit(splitStationName).getRootId();
    }

    /**
     * @return the name of the Station.
     */
    public String getName() {
        return stationName;
    }

    /**
     * @return the image URL of the current track being played on stations, null if none.
     */
    public String getNowPlayingImageUrl() {
        // Only values starting with "http" count as URLs; others fall through to the episode
        // image.
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingImage != null && stationNowPlaying.nowPlayingImage.startsWith("http"))
            return stationNowPlaying.nowPlayingImage;
        else if (stationOnAir != null && stationOnAir.episodeImageUrl != null && stationOnAir.episodeImageUrl.startsWith("http"))
            return stationOnAir.episodeImageUrl;
        return null;
    }

    /**
     * @return the smaller image URL of the current track being played on stations, null if none.
     */
    public String getNowPlayingSmallImageUrl() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingSmallImage != null && stationNowPlaying.nowPlayingSmallImage.startsWith("http"))
            return stationNowPlaying.nowPlayingSmallImage;
        else if (stationOnAir != null && stationOnAir.episodeImageUrl != null && stationOnAir.episodeImageUrl.startsWith("http"))
            return stationOnAir.episodeImageUrl;
        return null;
    }

    /**
     * @return station playlist url
     */
    public String getPlaylistUrl(String splitStationName) {
        return getStationListItemInSplit(splitStationName).stationPlaylistUrl;
    }

    /**
     * @return The same value as Id.
     */
    public String getRootId() {
        return stationCode;
    }

    /**
     * @return share text
     */
    public String getShareInfo() {
        ListenMainApplication app = ((ListenMainApplication) MainApplication.instance);
        String track = getTrackInfo();
        String show = getShowInfo();
        String shareText;
        // The episode-only branch is reached when track is null; show can still be null there if
        // the strapline is missing, and an empty episode is used then.
        if (track != null && show != null)
            shareText = app.getLocalizedString("share_station_track_episode").
                    replace("#TRACK#", track).
                    replace("#EPISODE#", show);
        else if (track != null)
            shareText = app.getLocalizedString("share_station_track").replace("#TRACK#", track);
        else
            shareText = app.getLocalizedString("share_station_episode").replace("#EPISODE#", show != null ? show : "");
        // Applied last so every template variant gets the station name.
        shareText = shareText.replace("#STATION#", stationName);
        return shareText;
    }

    /**
     * @return A string that represents the show of the Station, empty if none
     */
    public String getShow() {
        if (stationOnAir != null && stationOnAir.episodeTitle != null
                && !stationOnAir.episodeTitle.isEmpty())
            return stationOnAir.episodeTitle;
        return "";
    }

    /**
     * @return station show image url
     */
    public String getShowImageUrl() {
        if (stationOnAir != null && stationOnAir.episodeImageUrl != null && stationOnAir.episodeImageUrl.startsWith("http"))
            return stationOnAir.episodeImageUrl;
        return null;
    }

    /**
     * @return the title of the episode on air, or the station strapline if there is none.
     */
    public String getShowInfo() {
        if (stationOnAir != null && stationOnAir.episodeTitle != null) {
            if (!stationOnAir.episodeTitle.isEmpty())
                return stationOnAir.episodeTitle;
        }
        // May return null when there is no strapline.
        return stationStrapline;
    }

    /**
     * @return station list item for the split
     */
    public StationListItem getStationListItemInSplit(String stationName) {
        if (stationSplits != null) {
            for (StationListItem sli : stationSplits) {
                // Throws if a split has no name; the name match is case-sensitive.
                if (sli.stationName.equals(stationName))
                    return sli;
            }
        }
        // Returns this station, never null, so the split-based getters are safe to chain.
        return this;
    }

    /**
     * @return the station smart link, empty if none.
     */
    public String getStationSmartLink() {
        return stationSmartLink == null ? "" : stationSmartLink;
    }

    /**
     * @return station twitter handle
     */
    public String getStationTwitter() {
        return stationTwitter;
    }

    /**
     * @return station studio email
     */
    public String getStudioEmail(String splitStationName) {
        return getStationListItemInSplit(splitStationName).stationStudioEmail;
    }

    /**
     * @return A string that represents the current Track being played on the Station, empty if none.
     */
    public String getTrack() {
        String track = "";
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingTrack != null)
            track = stationNowPlaying.nowPlayingTrack;
        return track;
    }

    /**
     * @return the track information (title - artist) currently playing on the Station, null if none is playing.
     */
    public String getTrackInfo() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingTrack != null
                && !stationNowPlaying.nowPlayingTrack.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(stationNowPlaying.nowPlayingTrack);
            // Example: track "Song", artist "Band" gives "Song - Band"; an empty artist gives just
            // "Song".
            if (stationNowPlaying.nowPlayingArtist != null &&
                    !stationNowPlaying.nowPlayingArtist.isEmpty()) {
                sb.append(" - ");
                sb.append(stationNowPlaying.nowPlayingArtist);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * @return the track or show info
     */
    public String getTrackOrShowInfo() {
        String s = getTrackInfo();
        if (s == null)
            s = getShowInfo();
        return s;
    }

    /**
     * @return true if an episode with a title is on air
     */
    public boolean hasShow() {
        if (stationOnAir != null && stationOnAir.episodeTitle != null
                && !stationOnAir.episodeTitle.isEmpty())
            return true;
        return false;
    }

    /**
     * @return true if a track is currently playing
     */
    public boolean hasTrackInfo() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingTrack != null
                && !stationNowPlaying.nowPlayingTrack.isEmpty())
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(stationId);
    }

    /**
     * @return true if this is the brand
     */
    public boolean isBrand(String brandCode) {
        // Throws if brandCode is null, since equals is called on the argument.
        return stationType.equals("radio") && brandCode.equals(getBrandCode());
    }

    /**
     * @return true if the episode is skippable
     */
    public boolean isEpisodeSkippable() {
        if (stationOnAir != null)
            return stationOnAir.episodeIsSkippable;
        return false;
    }

    /**
     * @return true if the station is premium
     */
    public boolean isPremium() {
        // Only the value 1 counts; getStations hides any non-zero value.
        return (premiumOnlyStation == 1);
    }

    /**
     * @return true if the show is currently valid and playing on air
     */
    public boolean isShowValid() {
        if (stationOnAir != null && stationOnAir.episodeStart != null) {
            try {
                // Duration is in seconds; the int product can overflow past about 24 days.
                // Example: start 12:00:00 with 3600 gives an end of 13:00:00 in the device time
                // zone.
                long end = inputFormat.parse(stationOnAir.episodeStart).getTime() + stationOnAir.episodeDuration * 1000;
                return (System.currentTimeMillis() < end);
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * @return true if data currently playing on the Station is "valid",
     * that is, is containing a valid track info
     */
    public boolean isTrackValid() {
        if (stationNowPlaying != null && stationNowPlaying.nowPlayingTime != null) {
            try {
                // Same rule as isShowValid: start plus duration seconds, compared with the current
                // time.
                long end = inputFormat.parse(stationNowPlaying.nowPlayingTime).getTime() + stationNowPlaying.nowPlayingDuration * 1000;
                return (System.currentTimeMillis() < end);
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * @return NowPlayingItem representation of this station's now playing data,
     * null if no such data
     */

    public NowPlayingItem toNowPlayingItem() {
        AppLog.debug("NOW toNowPlayingItem()");
        // An artist alone is not enough; a non-empty track title is required.
        if (stationNowPlaying != null &&
                stationNowPlaying.nowPlayingTrack != null &&
                !stationNowPlaying.nowPlayingTrack.isEmpty()) {
            NowPlayingItem npi = new NowPlayingItem();
            AppLog.debug(new StringBuilder("NOW nowPlayingTrack:"), stationNowPlaying.nowPlayingTrack);
            npi.eventSongTitle = stationNowPlaying.nowPlayingTrack;
            AppLog.debug(new StringBuilder("NOW nowPlayingArtist:"), stationNowPlaying.nowPlayingArtist);
            npi.eventSongArtist = stationNowPlaying.nowPlayingArtist;
            npi.eventImageUrl = stationNowPlaying.nowPlayingImage;
            npi.eventImageUrlSmall = stationNowPlaying.nowPlayingSmallImage;
            return npi;
        } else
            return null;
    }

    @Override
    public String toString() {
        return "StationListItem{" +
                "stationName='" + stationName + '\'' +
                ", stationCode='" + stationCode + '\'' +
                ", hlsDvrSkipEnabled='" + hlsDvrSkipEnabled + '\'' +
                ", rcsSkipEnabled='" + rcsSkipEnabled + '\'' +
                ", isPremiumOnly='" + isPremium() + '\'' +
                '}';
    }

    @Override
    public int compareTo(StationListItem comparestu) {
        String compareName = comparestu.stationName;
        //ascending order
        return this.stationName.toLowerCase().compareTo(compareName.toLowerCase());

    }
}
