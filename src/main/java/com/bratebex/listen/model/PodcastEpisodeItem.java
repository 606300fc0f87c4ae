package com.bratebex.listen.model;

/**
 * PodcastEpisodeItem - holds a Podcast List Episode data
 * 
 */
public class PodcastEpisodeItem {

	/**
	 * Numeric fields such as ids and episode and season numbers hold 0 when the source gives no
	 * value.
	 */
	@hh.a_2("PodcastId")
	public int podcastId;

	@hh.a_2("PodcastChannelId")
	public int podcastChannelId;

	@hh.a_2("PodcastTitle")
	public String podcastTitle;

	@hh.a_2("PodcastDescription")
	public String podcastDescription;

	@hh.a_2("PodcastImageUrl")
	public String podcastImageUrl;

	@hh.a_2("PodcastWideImageUrl")
	public String podcastWideImageUrl;

	@hh.a_2("PodcastExtMediaUrl")
	public String podcastExtMediaUrl;

	@hh.a_2("PodcastExpiry")
	public String podcastExpiry;

	@hh.a_2("published_at")
	public String publishedAt;

	@hh.a_2("PodcastKeywords")
	public String podcastKeywords;

	@hh.a_2("PodcastEpisodeNumber")
	public int podcastEpisodeNumber;

	@hh.a_2("PodcastSeasonNumber")
	public int podcastSeasonNumber;

	@hh.a_2("PodcastStationCode")
	public String podcastStationCode;

	@hh.a_2("StationNielsenVcid")
	public String stationNielsenVcid;

	/**
	 * Prints only the title and the media URL.
	 */
	@Override
	public String toString() {
		return "PodcastEpisodeItem{" +
				"podcastTitle='" + podcastTitle + '\'' +
				", podcastExtMediaUrl='" + podcastExtMediaUrl + '\'' +
				'}';
	}
}
