/*
 * Holds one podcast episode as read from JSON by Gson, with each field bound to its JSON key.
 * Dates and the expiry stay as raw strings.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

/**
 * PodcastEpisodeItem - holds a Podcast List Episode data
 * 
 */
public class PodcastEpisodeItem {

	@SerializedName("PodcastId")
	public int podcastId;

	@SerializedName("PodcastChannelId")
	public int podcastChannelId;

	@SerializedName("PodcastTitle")
	public String podcastTitle;

	@SerializedName("PodcastDescription")
	public String podcastDescription;

	@SerializedName("PodcastImageUrl")
	public String podcastImageUrl;

	@SerializedName("PodcastWideImageUrl")
	public String podcastWideImageUrl;

	@SerializedName("PodcastExtMediaUrl")
	public String podcastExtMediaUrl;

	/**
	 * Kept as the raw JSON string and not parsed here.
	 */
	@SerializedName("PodcastExpiry")
	public String podcastExpiry;

	/**
	 * Uses a snake_case key, unlike the capitalised keys of the other fields.
	 */
	@SerializedName("published_at")
	public String publishedAt;

	@SerializedName("PodcastKeywords")
	public String podcastKeywords;

	/**
	 * Reads as 0 when the key is missing, so an absent number cannot be told apart from a real 0.
	 */
	@SerializedName("PodcastEpisodeNumber")
	public int podcastEpisodeNumber;

	@SerializedName("PodcastSeasonNumber")
	public int podcastSeasonNumber;

	@SerializedName("PodcastStationCode")
	public String podcastStationCode;

	@SerializedName("StationNielsenVcid")
	public String stationNielsenVcid;

	/**
	 * Shows only the title and the media URL.
	 */
	@Override
	public String toString() {
		return "PodcastEpisodeItem{" +
				"podcastTitle='" + podcastTitle + '\'' +
				", podcastExtMediaUrl='" + podcastExtMediaUrl + '\'' +
				'}';
	}
}
