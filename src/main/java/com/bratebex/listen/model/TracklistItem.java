/*
 * Holds one played track's title, artist, image, start-time text, id and duration, and turns the
 * stored start time into a Date or display text. Two items count as equal when title and artist
 * match, which is how the track list spots repeats. Each date helper parses nowPlayingTime with a
 * format the caller passes in, and falls back to a default value instead of throwing.
 */
package com.bratebex.listen.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class TracklistItem {

    public String nowPlayingTrack;
    public String nowPlayingArtist;
    public String nowPlayingSmallImage;
    public String nowPlayingTime;
    public int nowPlayingTrackId;
    public int nowPlayingDuration;
    public long startPositionMs;
    public long endPositionMs;

    /**
     * When this is set, getStartHoursMinsSecs returns this text instead of the one it would
     * compute from startPositionMs.
     */
    public String liveStartTime = null;

    public TracklistItem() {
        startPositionMs = 0;
        endPositionMs = 0;
    }

    /**
     * Only title and artist are compared; id, time and duration are ignored, and hashCode hashes
     * the same two fields so the two methods stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TracklistItem that = (TracklistItem) o;
        return Objects.equals(nowPlayingTrack, that.nowPlayingTrack)
                && Objects.equals(nowPlayingArtist, that.nowPlayingArtist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nowPlayingTrack, nowPlayingArtist);
    }

    @Override
    public String toString() {
        return "TracklistItem{" +
                "nowPlayingTrack='" + nowPlayingTrack + '\'' +
                ", nowPlayingArtist='" + nowPlayingArtist + '\'' +
                ", nowPlayingTime='" + nowPlayingTime + '\'' +
                ", nowPlayingDuration=" + nowPlayingDuration +
                '}';
    }

    /**
     * Returns the current time when nowPlayingTime is null or does not match inputFormat.
     */
    public Date getNowPlayingDate(SimpleDateFormat inputFormat) {
        Date result = new Date();
        try {
            result = inputFormat.parse(nowPlayingTime);
        } catch (Exception ignore) { }

        return result;
    }

    /**
     * Returns the raw nowPlayingTime text when parsing or formatting fails.
     */
    public String getNowPlayingDateText(SimpleDateFormat inputFormat, SimpleDateFormat outputFormat) {
        String result = nowPlayingTime;
        try {
            Date date = inputFormat.parse(nowPlayingTime);
            result = outputFormat.format(date);
        } catch (Exception ignore) { }
        return result;
    }

    /**
     * Moves the parsed time back by stationDelayMs before formatting it. getNowPlayingDate already
     * falls back to now, so an unparsable time gives now minus the delay rather than the raw text.
     */
    public String getNowPlayingTime(SimpleDateFormat inputFormat, SimpleDateFormat outputFormat, long stationDelayMs) {
        String result = nowPlayingTime;
        try {
            Date date = this.getNowPlayingDate(inputFormat);
            Date delayedDate = new Date(date.getTime() - stationDelayMs);
            result = outputFormat.format(delayedDate);
        } catch (Exception ignore) { }

        return result;
    }

    public String getStartHoursMinsSecs() {
        String startTime = "";

        if (liveStartTime != null) {
            startTime = liveStartTime;
        } else {
            // Example: 3,725,000 ms gives 5 s, 2 min and 1 h, so the result is "1:02:05". 125,000
            // ms has no hours and gives "02:05". Hours wrap at 24.
            int seconds = (int) (startPositionMs / 1000) % 60;
            int minutes = (int) ((startPositionMs / (1000 * 60)) % 60);
            int hours = (int) ((startPositionMs / (1000 * 60 * 60)) % 24);

            if (hours > 0)
                startTime = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
            else
                startTime = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }

        return startTime;
    }
}
