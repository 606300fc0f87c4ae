/*
 * Models one on-demand audio item (podcast episode, box set episode or listen-again programme) on
 * top of the player's base item, adding feed metadata and methods that turn it into display text.
 * Dates are held as "yyyy-MM-dd HH:mm:ss" strings, and each date method parses them again with a
 * new SimpleDateFormat; parse failures are caught and mapped to a fallback value instead of being
 * thrown. Localized labels come from the application singleton, which must be a
 * ListenMainApplication when getDurationHoursMins or getInfo run. getInfo joins getPubDate,
 * isExpired, getExpiryInfo and getDurationHoursMins into one bullet-separated line.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import analytics2.RelativeTimeFormatter;

public class AudibleOnDemandItem extends OnDemandItem {

    public String handle;
    public String show;
    public String type;
    public String smartLink;
    /**
     * publishedAt and expiry are kept as raw "yyyy-MM-dd HH:mm:ss" text and parsed on each call;
     * an all-zero expiry timestamp is treated as having no expiry by hasExpiry, getExpiryDate and
     * isExpired.
     */
    public String publishedAt;
    public String expiry;
    public String stationCode;
    public String stationNielsenVcid;
    public String wideImageUrl;

    public boolean isDownloadable;
    public boolean isPremiumOnly;

    /**
     * Duration is in seconds: getDurationMs multiplies it by 1000, and getDurationHoursMins
     * divides it by 60 twice.
     */
    public int duration = 0;
    public int typeId;
    /**
     * The value -1 marks season, episode and order as not set; getSeasonEpisodeInfo leaves out a
     * part whose value is -1.
     */
    public int season = -1;
    public int episode = -1;
    public int order = -1;

    @Override
    public Object clone() {

        // Builds a new item and copies the base-class fields and this class's fields one at a
        // time; string fields are shared rather than duplicated, which is harmless because strings
        // are immutable.
        AudibleOnDemandItem item = new AudibleOnDemandItem();

        item.id = id;
        item.title = title;
        item.description = description;
        item.hqUrl = hqUrl;
        item.lqUrl = lqUrl;
        item.imageUrl = imageUrl;
        item.mimeType = mimeType;
        item.remoteUrlForChromecast = remoteUrlForChromecast;
        item.chromecastCustomData = chromecastCustomData;
        item.chromecastCustomMetadata = chromecastCustomMetadata;

        item.expiry = expiry;
        item.publishedAt = publishedAt;
        item.duration = duration;
        item.type = type;
        item.typeId = typeId;
        item.smartLink = smartLink;
        item.season = season;
        item.episode = episode;
        item.show = show;
        item.handle = handle;
        item.stationCode = stationCode;
        item.wideImageUrl = wideImageUrl;
        item.order = order;
        item.stationNielsenVcid = stationNielsenVcid;

        return item;
    }

    public String getAnalyticsId() {
        // For example, type "podcast_episode" and id "42" give "podcast_episode:42".
        return type + ":" + id;
    }

    public String getCategory() {
        // type is dereferenced here, so it must be set before this is called; any type other than
        // the two listed falls back to "listen again".
        if (type.equals("podcast_episode")) return "podcast";
        if (type.equals("boxset_episode")) return "box set";
        return "listen again";
    }

    public int getDuration() {
        return duration;
    }

    public String getDurationHoursMins() {

        // The cast requires the application singleton to be a ListenMainApplication.
        final ListenMainApplication ma = (ListenMainApplication) MainApplication.instance;

        int M = 60;
        // Worked example: duration 3725 gives minutes 62 and hours 1, and then minutes 2, so the
        // text reads "1 <hour> 2 <minutes>" using the localized words.
        int minutes = duration / M;
        int hours = minutes / M;
        minutes =  minutes % M;

        // This local builder shadows the field, so from here on `duration` means the text being
        // built, not the seconds.
        StringBuilder duration = new StringBuilder();

        if(hours > 0) {

            duration.append(hours);
            duration.append(" ");
            if(hours == 1) {
                duration.append(ma.getLocalizedString("time_hour"));
            }
            else {
                duration.append(ma.getLocalizedString("time_hours"));
            }
        }

        if(minutes > 0) {

            // A separating space is added only when an hours part was written; a duration under 60
            // seconds skips both parts and returns an empty string.
            if(duration.length() > 0) duration.append(" ");

            duration.append(minutes);
            duration.append(" ");
            if(minutes == 1) {
                duration.append(ma.getLocalizedString("time_minute"));
            }
            else {
                duration.append(ma.getLocalizedString("time_minutes"));
            }
        }

        return duration.toString();
    }

    public int getDurationMs() {
        return duration * 1000;
    }

    public Date getExpiryDate() {
        // A null expiry, the all-zero timestamp or unparseable text all end at the fallback below,
        // so callers cannot tell "no expiry" from "expires now" by this value alone; hasExpiry
        // makes that distinction.
        if(expiry != null && !expiry.equals("0000-00-00 00:00:00")) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return df.parse(expiry);
            }
            catch (Exception e) {}
        }

        return new Date();
    }

    public String getExpiryInfo() {

        if (expiry != null) {

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                // Any non-null expiry is parsed and its epoch milliseconds are passed to the
                // relative formatter; a failure in either step returns null, which getInfo reads
                // as "no expiry text".
                return RelativeTimeFormatter.formatTimeUntil(df.parse(expiry).getTime());
            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    public String getHandle() {
        // The null-safe getters return an empty string in place of null.
        return handle == null ? "" : handle;
    }

    public String getInfo() {
        StringBuilder infoBuilder = new StringBuilder();

        infoBuilder.append(getPubDate());

        final ListenMainApplication appl = (ListenMainApplication) MainApplication.instance;

        // An expired item shows only the date and the expired label; the duration is added only in
        // the not-expired branch.
        if(isExpired()) {
            infoBuilder.append(" \u2022 ");
            infoBuilder.append(appl.getLocalizedString("later_expired"));
        }
        else {
            String expiryInfo = getExpiryInfo();

            if(expiryInfo != null) {
                infoBuilder.append(" \u2022 ");
                infoBuilder.append(appl.getLocalizedString("later_expires_in"));
                infoBuilder.append(" ");
                infoBuilder.append(expiryInfo);
            }

            infoBuilder.append(" \u2022 ");
            infoBuilder.append(getDurationHoursMins());
        }

        String info = infoBuilder.toString();

        return info;
    }

    public static String getFormattedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.get(Calendar.DAY_OF_MONTH);
        // Pattern "d MMM" gives the unpadded day and the abbreviated month name in the default
        // locale, e.g. "5 Mar" in an English locale.
        DateFormat fmt = new SimpleDateFormat("d MMM");
        return fmt.format(date);
    }

    public String getPubDate() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A null or malformed publishedAt makes parse throw, and the catch turns that into a
            // null result.
            Date date = df.parse(publishedAt);
            String s = getFormattedDate(date);
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    public long getPubDateMs() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = df.parse(publishedAt);
            return date.getTime();
        } catch (Exception e) {
            // On failure this returns 0, i.e. the epoch, rather than throwing.
            return 0;
        }
    }

    public String getSeasonEpisodeInfo(String seasonText,String episodeText,ShowItem show) {
        StringBuilder infoBuilder = new StringBuilder();

        // The season appears only for serial podcast shows. For example, with "Season", "Episode",
        // season 2 and episode 5 the result is "Season 2 • Episode 5"; a non-serial show gives
        // "Episode 5", and with both values at -1 the result is "".
        if(season != -1 && show != null && show.isSerialPodcast()) {
            infoBuilder.append(seasonText);
            infoBuilder.append(" ");
            infoBuilder.append(season);
            infoBuilder.append(" \u2022 ");
        }

        if(episode != -1) {
            infoBuilder.append(episodeText);
            infoBuilder.append(" ");
            infoBuilder.append(episode);
        }

        return infoBuilder.toString();
    }

    public String getShow() {
        return show == null ? "" : show;
    }

    public String getShowType() {
        // Maps item types to show types: "boxset_episode" to "boxset", "listenagain" to
        // "listenagain_show", and any other type to "podcast".
        if(type.equals("boxset_episode")) return "boxset";
        if(type.equals("listenagain")) return "listenagain_show";
        return "podcast";
    }

    public String getSmartLink() {
        return smartLink == null ? "" : smartLink;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public boolean hasExpiry() {
        return (expiry != null && !expiry.equals("0000-00-00 00:00:00"));
    }

    public boolean isExpired() {
        // An expiry that fails to parse counts as not expired.
        if(expiry != null && !expiry.equals("0000-00-00 00:00:00")) {

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {

                // The item counts as expired only when its expiry is strictly before the current
                // time.
                if (df.parse(expiry).before(new Date())) return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    public boolean isPremiumBoxSet() {
        // The && short-circuits, so type is read only when isPremiumOnly is true, and it must be
        // non-null in that case.
        return isPremiumOnly && type.equals("boxset_episode");
    }

    @Override
    public String toString() {
        // Prints only id, title, type and the two image URLs.
        final StringBuilder sb = new StringBuilder("AudibleOnDemandItem{");
        sb.append("id='").append(id).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", imageUrl='").append(imageUrl).append('\'');
        sb.append(", wideImageUrl='").append(wideImageUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
