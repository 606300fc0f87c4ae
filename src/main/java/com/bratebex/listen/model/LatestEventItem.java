/*
 * Holds one track and artist with a millisecond time. equals and hashCode compare all three
 * fields, and toString also prints the time as a local date-time.
 */
package com.bratebex.listen.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * This class holds an event item for a track played
 * on a station.
 */
@SuppressWarnings("unused")
public class LatestEventItem {

    /**
     * Formats in the JVM default time zone and adds no zone marker. It is a per-instance field and
     * takes no part in equals or hashCode.
     */
    private final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public String track;
    public String artist;
    /**
     * Read as epoch milliseconds by toString; the default 0 formats as the epoch instant in the
     * local zone.
     */
    public long time = 0;

    //------------------------------------------
    // Utility
    //------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LatestEventItem that = (LatestEventItem) o;
        return time == that.time && Objects.equals(track, that.track) && Objects.equals(artist, that.artist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(track, artist, time);
    }

    @Override
    public String toString() {
        return "LatestEventItem{" +
                "track='" + track + '\'' +
                ", artist='" + artist + '\'' +
                ", time=" + time + " [" + FORMAT.format(new Date(time)) + "]" +
                '}';
    }
}
