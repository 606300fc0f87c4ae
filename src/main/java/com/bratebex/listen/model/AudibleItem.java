/*
 * Stands for one playable on-demand entry (a podcast episode, box set episode or listen-again
 * programme) mapped by Gson. It derives display and playback values from whichever nested episode
 * object is present. Each getter checks the nested objects in a fixed order and falls back to null
 * or -1 when none is set. toAudibleOnDemandItem copies these derived values, plus Chromecast
 * metadata, into an AudibleOnDemandItem. The info methods build text from the publish date, expiry
 * and duration using the application's localized strings.
 */
package com.bratebex.listen.model;

import analytics2.RelativeTimeFormatter;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AudibleItem implements Serializable
{
    /**
     * Raw id from the data; getId ignores it and derives a number from the nested episode instead.
     */
    public String id;

    public String title;
    public String type;

    public String show;

    /**
     * Parsed with the pattern yyyy-MM-dd HH:mm:ss by getPubDate and getPubDateText.
     */
    @SerializedName("published_at")
    public String publishedAt;
    @SerializedName("shuttle_url")
    public String shuttleUrl;
    @SerializedName("is_premium_only")
    public boolean isPremiumOnly;



    /**
     * Nested episode objects; the getters use the first non-null one, in the order they are
     * declared here.
     */
    @SerializedName("podcast_episode")
    public PodcastEpisodeItem podcastEpisode;
    @SerializedName("boxset_episode")
    public BoxSetEpisodeItem boxSetEpisode;
    @SerializedName("listenagain")
    public ListenAgainItem listenAgain;
    @SerializedName("is_downloadable")
    public boolean isDownloadable;

    /**
     * Length in seconds: getDurationHoursMins divides by 60 for minutes and again for hours.
     */
    public int duration;



    /**
     * Uses the first non-null nested episode in the order podcast, box set, listen again, and
     * returns -1 when all three are null; every getter below follows the same order.
     */
    public int getId()
    {
        if (podcastEpisode != null)
        {
            return podcastEpisode.podcastId;
        }
        else if (boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetEpisodeId;
        }
        else if(listenAgain != null)
        {
            return listenAgain.scheduleId;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Example: type podcast_episode with podcastId 42 gives podcast_episode:42; with no nested
     * episode the suffix is -1.
     */
    public String getAnalyticsId()
    {
        String analyticsId = type + ":" + getId();
        return analyticsId;
    }

    /**
     * Both hq and lq URLs get the same audio URL, and typeId is set only when a nested episode
     * exists.
     */
    public AudibleOnDemandItem toAudibleOnDemandItem()
    {
        AudibleOnDemandItem item = new AudibleOnDemandItem();

        item.id = String.valueOf(getId());
        item.imageUrl = getImageUrl();
        item.wideImageUrl = getImageWideUrl();
        item.title = title;
        item.description = getDescription();
        item.hqUrl = getAudioUrl();
        item.lqUrl = getAudioUrl();
        item.publishedAt = publishedAt;
        item.duration = duration;
        item.expiry = getExpiry();
        item.type = type;
        item.smartLink = shuttleUrl;

        if (podcastEpisode != null)
        {
           item.typeId = podcastEpisode.podcastChannelId;
           item.season = podcastEpisode.podcastSeasonNumber;
           item.episode = podcastEpisode.podcastEpisodeNumber;
        }
        else if (boxSetEpisode != null)
        {
            item.typeId = boxSetEpisode.boxSetId;
        }
        else if(listenAgain != null)
        {
            item.typeId = listenAgain.showId;
        }

        item.show = show;
        item.stationCode = getStationCode();

        item.chromecastCustomMetadata = new HashMap<String, String>();
        item.chromecastCustomMetadata.put("title", title);
        item.chromecastCustomMetadata.put("subtitle", getDescription());
        item.chromecastCustomMetadata.put("images", getImageUrl());

        // JSONObject.put can throw, and a null type makes the equals call throw as well. Either is
        // swallowed, leaving chromecastCustomData with only the keys put before the failure.
        try
        {
            item.chromecastCustomData = new JSONObject();

            // Podcast episodes send only mediaType and mediaId. Every other type is treated as
            // listen again and also sends the publish date, the duration as text and the station
            // code.
            if (type.equals("podcast_episode"))
            {
                item.chromecastCustomData.put("mediaType", "podcast");
            }
            else
            {
                item.chromecastCustomData.put("mediaType", "listenagain");
                item.chromecastCustomData.put("publishDate", publishedAt);
                item.chromecastCustomData.put("duration", String.valueOf(duration));
                item.chromecastCustomData.put("stationCode", getStationCode());
            }

            item.chromecastCustomData.put("mediaId", item.id);
        }
        catch(Exception e)
        {

        }

        item.isDownloadable = isDownloadable;
        item.isPremiumOnly = isPremiumOnly;

        return item;
    }

    public String getAudioUrl()
    {
        if(podcastEpisode != null)
        {
            return podcastEpisode.podcastExtMediaUrl;
        }
        else if(boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetEpisodeMediaUrl;
        }
        else if(listenAgain != null)
        {
            return listenAgain.mediaUrl;
        }

        return null;
    }

    public String getImageUrl()
    {
        if(podcastEpisode != null)
        {
            return podcastEpisode.podcastImageUrl;
        }
        else if(boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetEpisodeImageThumbnailUrl;
        }
        else if(listenAgain != null)
        {
            return listenAgain.scheduleImageUrl;
        }

        return null;
    }

    public String getImageWideUrl()
    {
        if(podcastEpisode != null)
        {
            return podcastEpisode.podcastWideImageUrl;
        }
        else if(boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetEpisodeWideImageUrl;
        }
        else if(listenAgain != null)
        {
            return listenAgain.scheduleWideImageUrl;
        }

        return null;
    }

    public String getDescription()
    {
        if(podcastEpisode != null)
        {
            return podcastEpisode.podcastDescription;
        }
        else if(boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetEpisodeDescription;
        }
        else if(listenAgain != null)
        {
            return listenAgain.scheduleDescription;
        }

        return null;
    }

    /**
     * Requires a non-null type; anything other than the podcast and box set types maps to listen
     * again.
     */
    public String getCategory()
    {
        if (type.equals("podcast_episode"))
        {
            return "podcast";
        }
        else if(type.equals("boxset_episode"))
        {
            return "box set";
        }
        else
        {
            return "listen again";
        }
    }

    public String getExpiry()
    {
        if(podcastEpisode != null)
        {
            return podcastEpisode.podcastExpiry;
        }
        else if(boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetEpisodeExpiryDate;
        }
        else if(listenAgain != null)
        {
            return listenAgain.scheduleExpiresAt;
        }

        return null;
    }

    public int getShowId()
    {
        if(podcastEpisode != null)
        {
            return podcastEpisode.podcastChannelId;
        }
        else if(boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetId;
        }
        else if(listenAgain != null)
        {
            return listenAgain.showId;
        }

        return -1;
    }

    public String getStationCode()
    {
        if(podcastEpisode != null)
        {
            return podcastEpisode.podcastStationCode;
        }
        else if(boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetEpisodeStationCode;
        }
        else if(listenAgain != null)
        {
            return listenAgain.scheduleStationCode;
        }

        return null;
    }


    /**
     * Only box set episodes whose episode type is trailer count; podcasts and listen-again items
     * never do.
     */
    public boolean isTeaser()
    {
        if(boxSetEpisode != null)
        {
            return boxSetEpisode.boxSetEpisodeType != null && boxSetEpisode.boxSetEpisodeType.equals("trailer");
        }
        else
        {
            return false;
        }
    }

    /**
     * The all-zero timestamp is treated the same as a missing expiry.
     */
    public boolean hasExpiry()
    {
        String expiry = getExpiry();

        return expiry != null && !expiry.equals("0000-00-00 00:00:00");
    }

    /**
     * Parses the expiry in the default time zone and compares it with now; a missing, all-zero or
     * unparseable expiry counts as not expired.
     */
    public boolean isExpired()
    {
        String expiry = getExpiry();
        if (expiry != null && !expiry.equals("0000-00-00 00:00:00"))
        {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                Date expDate = dateFormat.parse(expiry);
                if(expDate.before(new Date()))
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                return false;
            }
        }

        return false;
    }

    /**
     * Joins the publish date, an optional expiry and the duration with bullet separators, for
     * example 5 Mar • <later_expires_in> <relative time> • 2 <time_hours> 5 <time_minutes>. The
     * expiry part is dropped when getExpiryInfo returns null. A null date text is appended by
     * StringBuilder as the word null.
     */
    public String getInfo()
    {
        StringBuilder info = new StringBuilder();
        info.append(getPubDateText());

        String expiry = getExpiryInfo();
        if(expiry != null)
        {
            int zero = ListenMainApplication.ZERO;
            ListenMainApplication app = ((ListenMainApplication)MainApplication.instance);
            info.append(" \u2022 ")
                .append(app.getLocalizedString("later_expires_in"))
                .append(" ")
                .append(expiry);
        }

        info.append(" \u2022 ")
            .append(getDurationHoursMins());

        return info.toString();
    }

    public String getInfoNoExpiry()
    {
        StringBuilder info = new StringBuilder();
        info.append(getPubDateText());

        info.append(" \u2022 ")
            .append(getDurationHoursMins());

        return info.toString();
    }

    /**
     * Turns the expiry into relative text through RelativeTimeFormatter; it returns null when
     * there is no expiry or it can't be parsed, and getInfo then leaves that part out.
     */
    public String getExpiryInfo()
    {
        String expiry = getExpiry();


        if(expiry != null)
        {
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                Date expDate = dateFormat.parse(expiry);

                final String expiryDateText = RelativeTimeFormatter.formatTimeUntil(expDate.getTime());

                return expiryDateText;
            }
            catch (Exception e)
            {
                return null;
            }
        }

        return null;
    }

    /**
     * A null or malformed publishedAt falls back to the current time, so this method never returns
     * null.
     */
    public Date getPubDate()
    {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
            return dateFormat.parse(publishedAt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Unlike getPubDate, this returns null on a missing or malformed date.
     */
    public String getPubDateText()
    {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try
        {
            Date pubDate = dateFormat.parse(publishedAt);

            return getFormattedDate(pubDate);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Leftover seconds are truncated. Worked cases: any value below 60, including 0, gives 1
     * minute; 90 gives 1 <time_minute>; 150 gives 2 <time_minutes>; 7200 gives 2 <time_hours>;
     * 7500 gives 2 <time_hours> 5 <time_minutes>.
     */
    public String getDurationHoursMins()
    {
        final int hours = (duration / 60) / 60;
        final int mins = (duration / 60) % 60;

        if (duration < 60)
        {
            int zero = ListenMainApplication.ZERO;
            ListenMainApplication app = ((ListenMainApplication)MainApplication.instance);
            return String.format("1 %s", new Object[]{app.getLocalizedString("time_minute")});
        }
        else if (mins == 0)
        {
            if(hours == 1)
            {
                int zero = ListenMainApplication.ZERO;
                ListenMainApplication app = ((ListenMainApplication)MainApplication.instance);

                return String.format("%d  %s", new Object[]{hours, app.getLocalizedString("time_hour")});
            }
            else
            {
                int zero = ListenMainApplication.ZERO;
                ListenMainApplication app = ((ListenMainApplication)MainApplication.instance);
                return String.format("%d %s", new Object[]{hours, app.getLocalizedString("time_hours")});
            }
        }
        else if (hours == 0)
        {
            if(mins == 1)
            {
                int zero = ListenMainApplication.ZERO;
                ListenMainApplication app = ((ListenMainApplication)MainApplication.instance);
                return String.format("1 %s", new Object[]{app.getLocalizedString("time_minute")});
            }
            else
            {
                int zero = ListenMainApplication.ZERO;
                ListenMainApplication app = ((ListenMainApplication)MainApplication.instance);
                return String.format("%d %s", new Object[]{mins, app.getLocalizedString("time_minutes")});
            }
        }
        else
        {
            int zero = ListenMainApplication.ZERO;
            ListenMainApplication app = ((ListenMainApplication)MainApplication.instance);
            return String.format("%d %s %d %s", new Object[]{hours, app.getLocalizedString("time_hours"), mins, app.getLocalizedString("time_minutes")});
        }
    }

    /**
     * Gives the day of the month and the abbreviated month in the default locale, for example 5
     * Mar, dropping the year and the time.
     */
    public static String getFormattedDate(Date date)
    {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);

        final int dayOfMonth = c.get(Calendar.DATE);

        final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM");

        return dateFormat.format(date);
    }

    /**
     * Prints the derived id from getId, not the raw id field.
     */
    @Override
    public String toString()
    {
        return "AudibleItem{" +
                "id='" + getId() + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
