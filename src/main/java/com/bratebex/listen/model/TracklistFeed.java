/*
 * Turns a JSON array of tracks into TracklistItem objects, gives each one a playback position,
 * then notifies observers with the list. In recent mode, positions are wall-clock times less an
 * offset and the list is sorted by play time. Otherwise, positions are measured from the
 * publication date and each track gets an end. getItems then builds page rows for tracks that have
 * finished playing, adding a date title wherever a recent list crosses into another day.
 * setPubDate and setTracklistOffsetSecs must be called before data is parsed, since parseData
 * reads both.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.advert.Feed;

public class TracklistFeed extends Feed {

	private final SimpleDateFormat trackTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat trackTimeOutputFormat = new SimpleDateFormat("HH:mm");
	private final SimpleDateFormat trackDateOutputFormat = new SimpleDateFormat("d MMMM");

	private Gson gson = new Gson();
	
	public ArrayList<TracklistItem> tracklist = new ArrayList<TracklistItem>();
	public Date pubDate = null;
	
	public int tracklistOffsetMs = 0;
	public boolean recentMode = false;

	
	/**
	 * Compares day-of-year only and ignores the year: 21 November against 20 November gives 1, and
	 * the same date a year apart gives 0.
	 */
	public int daysInBetween(Calendar d1, Calendar d2) {
	    return d1.get(Calendar.DAY_OF_YEAR) - d2.get(Calendar.DAY_OF_YEAR);
	}
	
	public List<PageItem> getItems() {
		ArrayList<PageItem> items = new ArrayList<PageItem>();
		
		Calendar prevCalendar = null;
		for(TracklistItem tracklistItem : tracklist) {
			Calendar calendar = new GregorianCalendar();
			Date date = tracklistItem.getNowPlayingDate(trackTimeFormat);
			calendar.setTime(date);
			
			// A title only goes between rows, never before the first; a non-empty items list also
			// means prevCalendar was set on an earlier pass.
			if(recentMode && (items.size() > 0)) {
				boolean bDayTransition = false;
				
				// Moved into the next day. Add a section title
				if(daysInBetween(prevCalendar, calendar) != 0) {
					bDayTransition = true;
				}
				
				if(bDayTransition) {
					// Date - 21 November
					
					try {
						// If the date fails to format, the title is simply left out.
						String dateText = tracklistItem.getNowPlayingDateText(trackTimeFormat, trackDateOutputFormat);
						PageItem dateTitleItem = new PageItem(PageItemType.TITLE, dateText);
						items.add(dateTitleItem);
					}
					catch(Exception e) {
					}
				}
			}

			final long nowPlayingMs = tracklistItem.nowPlayingDuration * 1000;
			// Only tracks that have already finished are listed; one that started at 12:00:00 with
			// a 180 s duration appears from 12:03:00.
			if(date.getTime() + nowPlayingMs < System.currentTimeMillis()) {
				PageItem trackItem = new PageItem(PageItemType.TRACK, tracklistItem);
				items.add(trackItem);
			}
			
			// Updated even for skipped tracks, so a day change is measured against the previous
			// track in the list, whether it was shown or not.
			prevCalendar = calendar;
		}
		
		return items;
	}

	public ArrayList<TracklistItem> getTracks() {
		return tracklist;
	}

	@Override
	public void parseData(InputStream inputStream) {
		// A JsonSyntaxException from malformed input ends parsing with the list unchanged and no
		// notification.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	
			TypeToken<ArrayList<TracklistItem>> token = new TypeToken<ArrayList<TracklistItem>>(){};
			ArrayList<TracklistItem> parsed = gson.fromJson(reader, token.getType());
			// Gson returns null for empty input; the previous tracklist is then kept and observers
			// aren't told.
			if(parsed == null) {
				return;
			}
			tracklist = parsed;
	
			if(recentMode) {
				for(TracklistItem item : tracklist) {
					try {
						// Recent mode keeps epoch milliseconds less the offset, and endPositionMs
						// isn't set on this path.
						item.startPositionMs = item.getNowPlayingDate(trackTimeFormat).getTime();
						item.startPositionMs -= tracklistOffsetMs;
					} catch (Exception e) {
						e.printStackTrace();
					}
					item.liveStartTime = item.getNowPlayingTime(trackTimeFormat, trackTimeOutputFormat, tracklistOffsetMs);
				}
				
				Collections.sort(tracklist, Sort.TRACK_PLAYED.getTrackComparator());
			}
			else {
				for(TracklistItem item : tracklist) {
					// Position relative to the publication date, never negative
					try {
						// For a track at 10:02:00, a pubDate of 10:00:00 and a 40 s offset, 120000
						// - 40000 gives 80000.
						item.startPositionMs = item.getNowPlayingDate(trackTimeFormat).getTime() - pubDate.getTime() - tracklistOffsetMs;
						if(item.startPositionMs < 0L) {
							item.startPositionMs = 0L;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The start already has the offset taken off. For example, a start of 80000
					// with a duration of 200 s gives 280000.
					item.endPositionMs = item.startPositionMs + item.nowPlayingDuration * 1000;
				}
			}
			
			getUrl();
			tracklist.size();		
			
			// notifyObservers sends nothing unless setChanged was called first.
			setChanged();
			notifyObservers(tracklist);
		} catch (JsonSyntaxException e) {
		}
	}
	
	public void setPubDate(long millis) {
		pubDate = new Date(millis);
	}
	
	public void setRecentMode(boolean bRecentMode) {
		recentMode = bRecentMode;
		if(recentMode) {
			setUpdateInterval(-1);
		}
		else {
			setUpdateInterval(-1);
		}
	}
	
	public void setTracklistOffsetSecs(int offsetSecs) {
		// 90 seconds becomes 90000; parseData reads this value, so it must be set before data
		// arrives.
		tracklistOffsetMs = offsetSecs * 1000;
	}
}
