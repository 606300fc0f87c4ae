/*
 * Models a Gson-parsed track list and a buffer window whose start and latest are millisecond
 * timestamps held as strings. The getters parse these strings and return 0 when the buffer is
 * missing or a value cannot be parsed. The window checks build on the getters: a time is inside
 * the window when start <= t < latest. A window shorter than one hour is replaced by a two-hour
 * rewind interval.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AisMetadataItem {
	public final static String TAG = AisMetadataItem.class.getSimpleName();
	public final static int HOUR_MS = 1000 * 60 * 60;
	public final static int INVALID_WINDOW_POSITION = -1;
	public final static long MIN_WINDOW_LENGTH_MS = HOUR_MS;
	public final static int DEFAULT_REWIND_INTERVAL_MS = HOUR_MS * 2;

	@SerializedName("metadata-list") public ArrayList<Track> trackList;
	@SerializedName("buffer-info") public Buffer bufferInfo;

	public AisMetadataItem() {
	}

	public AisMetadataItem(Buffer bufferInfo) {
		super();
		this.bufferInfo = bufferInfo;
	}

	public long getLatest() {
		long latest = 0;
		if (bufferInfo != null) {
			try {
				latest = Long.parseLong(bufferInfo.latest);
			} catch (Exception ex) {
				latest = 0;
			}
		}

		return latest;
	}

	/**
	 * Example: start 0 and latest 1,800,000 (30 minutes) is below MIN_WINDOW_LENGTH_MS, so
	 * 7,200,000 is returned; a negative span is replaced the same way, and with no buffer the
	 * default is returned.
	 */
	public long getRewindInterval() {
		long rewindInterval = DEFAULT_REWIND_INTERVAL_MS;
		if (bufferInfo != null) {
			rewindInterval = getLatest() - getStart();
			if (rewindInterval < MIN_WINDOW_LENGTH_MS) {
				long windowMinutes = (getLatest() - getStart()) / 60000;
				rewindInterval = DEFAULT_REWIND_INTERVAL_MS;
			}
		}

		return rewindInterval;
	}

	public long getStart() {
		long start = 0;
		if (bufferInfo != null) {
			try {
				start = Long.parseLong(bufferInfo.start);
			} catch (Exception ex) {
				start = 0;
			}
		}
		return start;
	}

	public long getValidPauseStartTime(long startTime) {
		if (isTimeInWindow(startTime)) {
			return startTime;
		}
		// Returns -1 rather than clamping, unlike getValidStartTime, which falls back to the
		// window start.
		return INVALID_WINDOW_POSITION;
	}

	public long getValidStartTime(long startTime) {
		long retTime = isTimeInWindow(startTime) ? startTime : getStart();
		return retTime;
	}

	public boolean isLive() {
		// Live means the latest buffered point is less than 300,000 ms (five minutes) behind the
		// device clock.
		return (bufferInfo != null) && ((System.currentTimeMillis() - getLatest()) < (1000 * 60 * 5));
	}

	public boolean isTimeInWindow(long startTime) {
		boolean timeInWindow = (bufferInfo != null);
		if (timeInWindow) {
			timeInWindow = (startTime >= getStart()) && (startTime < getLatest());
		}

		return timeInWindow;
	}

	public boolean isWindowValid() {
		// The test is strict and short windows become the two-hour default, so this is false only
		// when bufferInfo is null or the window is exactly one hour long.
		return (bufferInfo != null) && (getRewindInterval() > MIN_WINDOW_LENGTH_MS);
	}

	@Override
	public String toString() {
		return "AisMetadataItem{" + "trackList=" + trackList + ", bufferInfo=" + bufferInfo + '}';
	}

	public class Track {
		public String start;
		public String metadata;

		@Override
		public String toString() {
			return "Track{" + "start='" + start + '\'' + ", metadata='" + metadata + '\'' + '}';
		}
	}

	public static class Buffer {
		public String start;
		public String latest;
		@SerializedName("max-buffer-size") public String maxBufferSize;

		public Buffer() {
		}

		public Buffer(String start, String latest, String maxBufferSize) {
			this.start = start;
			this.latest = latest;
			this.maxBufferSize = maxBufferSize;
		}

		@Override
		public String toString() {
			return "Buffer{" + "start='" + start + '\'' + ", latest='" + latest + '\'' + ", maxBufferSize='"
					+ maxBufferSize + '\'' + '}';
		}
	}
}
