package com.bratebex.listen.model;

/**
 * PodcastChannelItem - holds a Podcast List Channel data
 * 
 */
public class PodcastChannelItem {

	/**
	 * Numeric fields hold 0 when the source gives no value.
	 */
	@hh.a_2("PodcastChannelId")
	public int podcastChannelId;

	@hh.a_2("PodcastChannelTitle")
	public String podcastChannelTitle;

	@hh.a_2("PodcastChannelDescription")
	public String podcastChannelDescription;

	@hh.a_2("PodcastChannelImageUrl")
	public String podcastChannelImageUrl;

	@hh.a_2("PodcastChannelWideImageUrl")
	public String podcastChannelWideImageUrl;

	@hh.a_2("PodcastChannelEpisodeType")
	public String podcastChannelEpisodeType;

	@hh.a_2("PodcastChannelTags")
	public String podcastChannelTags;

	@hh.a_2("PodcastChannelFeatured")
	public int podcastChannelFeatured;

	@hh.a_2("StationId")
	public int stationId;

	@hh.a_2("StationCode")
	public String stationCode;

	/**
	 * Prints only the title.
	 */
	@Override
	public String toString() {
		return "PodcastChannelItem{" +
				"podcastChannelTitle='" + podcastChannelTitle + '\'' +
				'}';
	}
}
