/*
 * Data holder for the episode on air at a station. StationListItem treats it as valid until
 * episodeStart plus episodeDuration seconds and uses its title and image.
 */
package com.bratebex.listen.model;

public class StationListOnAirItem {

    public String episodeTitle;
    public String episodeDescription;
    public String episodeStart;
    public int episodeDuration;
    public String episodeImageUrl;
    public boolean episodeIsSkippable;

    @Override
    public String toString() {
        return "StationListOnAirItem{" +
                "episodeTitle='" + episodeTitle + '\'' +
                ", episodeDescription='" + episodeDescription + '\'' +
                '}';
    }
}
