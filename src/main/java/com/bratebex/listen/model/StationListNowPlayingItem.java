/*
 * Data holder for the now-playing part of a station, filled by Gson from the feed. StationListItem
 * reads track, artist and images from it, and treats it as valid until nowPlayingTime plus
 * nowPlayingDuration seconds.
 */
package com.bratebex.listen.model;

public class StationListNowPlayingItem {

    public int nowPlayingTrackId;
    public String nowPlayingTrack;
    public String nowPlayingArtist;
    public String nowPlayingImage;
    public String nowPlayingSmallImage;
    public String nowPlayingAppleMusicUrl;
    public String nowPlayingTime;
    public int nowPlayingDuration;

    @Override
    public String toString() {
        return "StationListNowPlayingItem{" +
                "nowPlayingTrack='" + nowPlayingTrack + '\'' +
                ", nowPlayingArtist='" + nowPlayingArtist + '\'' +
                '}';
    }
}
