/*
 * Holds one now-playing track as read from JSON by Gson and turns it into display and analytics
 * strings. Each Gson-annotated field accepts either its capitalised key or its event-prefixed
 * alternate when read, and is written under the capitalised key.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class NowPlayingItem {

	@SerializedName(alternate = "eventSongTitle", value = "TrackTitle")
	public String eventSongTitle;
	@SerializedName(alternate = "eventSongArtist", value = "ArtistName")
	public String eventSongArtist;
	@SerializedName(alternate = "eventImageUrl", value = "ImageUrl")
	public String eventImageUrl;
	@SerializedName(alternate = "eventImageUrlSmall", value = "ImageUrlSmall")
	public String eventImageUrlSmall;
	/**
	 * Has no annotation, so Gson matches the JSON key "eventDuration" exactly, as it does for
	 * eventStart and eventFinish.
	 */
	public int eventDuration;
	
	public String eventStart;
	public String eventFinish;
	@SerializedName(alternate = "eventId", value = "EventId")
	public int eventId;

	public NowPlayingItem() {
	}
	
	public String getTrackInfo() {
		return getTrackInfo(" - ");
	}

	/**
	 * Returns null when the title is null or empty, even if an artist is set. The separator is
	 * padded with a space on each side, so the default " - " on "Song" and "Band" gives "Song  -
	 * Band", with two spaces on each side of the dash.
	 */
	public String getTrackInfo(String separator) {
		String trackInfo = null;
		if (eventSongTitle != null && !eventSongTitle.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append(eventSongTitle);
			if (eventSongArtist != null && !eventSongArtist.isEmpty()) {
				sb.append(" ").append(separator).append(" ").append(eventSongArtist);
			}
			trackInfo = sb.toString();
		}
		return trackInfo;
	}

	/**
	 * Puts the artist before the title, the reverse of getTrackInfo. For example, "Radio", "Band"
	 * and "Song" give "Radio | Band | Song". A null station drops the prefix.
	 */
	public String getAnalyticsTrackInfo(String stationName) {
		StringBuilder sb = new StringBuilder();
		if (stationName != null) {
			sb.append(stationName).append(" | ");
		}
		
		// Both parts are needed; if either one is missing, the whole pair becomes the fixed "None
		// | None".
		if(eventSongArtist==null||eventSongArtist.isEmpty()||eventSongTitle==null||eventSongTitle.isEmpty()) {
			sb.append("None | None");
		}else {
			sb.append(eventSongArtist).append(" | ").append(eventSongTitle);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "NowPlayingItem{" +
				"eventSongTitle='" + eventSongTitle + '\'' +
				", eventSongArtist='" + eventSongArtist + '\'' +
				", eventImageUrl='" + eventImageUrl + '\'' +
				", eventDuration='" + eventDuration + '\'' +
				'}';
	}

}
