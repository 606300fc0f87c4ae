/*
 * Holds one podcast channel as read from JSON by Gson, with each field bound to its capitalised
 * JSON key.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

/**
 * PodcastChannelItem - holds a Podcast List Channel data
 * 
 */
public class PodcastChannelItem {

	/**
	 * Keys missing from the JSON leave the Java defaults: 0 for int fields and null for strings.
	 */
	@SerializedName("PodcastChannelId")
	public int podcastChannelId;

	@SerializedName("PodcastChannelTitle")
	public String podcastChannelTitle;

	@SerializedName("PodcastChannelDescription")
	public String podcastChannelDescription;

	@SerializedName("PodcastChannelImageUrl")
	public String podcastChannelImageUrl;

	@SerializedName("PodcastChannelWideImageUrl")
	public String podcastChannelWideImageUrl;

	@SerializedName("PodcastChannelEpisodeType")
	public String podcastChannelEpisodeType;

	@SerializedName("PodcastChannelTags")
	public String podcastChannelTags;

	@SerializedName("PodcastChannelFeatured")
	public int podcastChannelFeatured;

	@SerializedName("StationId")
	public int stationId;

	@SerializedName("StationCode")
	public String stationCode;

	/**
	 * Shows only the title.
	 */
	@Override
	public String toString() {
		return "PodcastChannelItem{" +
				"podcastChannelTitle='" + podcastChannelTitle + '\'' +
				'}';
	}
}
