/*
 * Keeps one shared list of recently played tracks and notifies observers whenever that list may
 * have changed. startFeed registers with a TracklistFeed and starts it only while the list is
 * empty. Each feed notification then replaces the whole list with the feed's tracks. Between feed
 * updates, onNewTrack inserts live now-playing tracks at index 0, and getItems wraps the list as
 * PageItems for display. clean stops the feed and empties the list, so the next startFeed loads
 * the list again.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class TracklistManager extends Observable implements Observer {

    private static final String TAG = TracklistManager.class.getSimpleName();
    private static TracklistManager instance = null;

    private TracklistFeed tracklistFeed;
    public ListenMainApplication app;

    private ArrayList<TracklistItem> recentPlayedTracks;

    /**
     * Track length in seconds, used when the now-playing event carries no positive duration.
     */
    private final static int DEFAULT_DURATION_SECS = 60 * 3;

    /**
     * onNewTrack writes nowPlayingTime with this pattern and getItems parses it back with the same
     * one, so both uses must keep this single pattern. It uses the default locale and time zone.
     */
    private static final SimpleDateFormat TRACK_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat TRACK_TIME_OUTPUT_FORMAT = new SimpleDateFormat("HH:mm");

    private TracklistManager() {
        tracklistFeed = new TracklistFeed();
        app = (ListenMainApplication) ListenMainApplication.instance;
        recentPlayedTracks = new ArrayList<>();
    }

    /**
     * Creates the single instance the first time it is called and returns that same instance after
     * that.
     */
    public static TracklistManager getInstance() {
        if (instance == null) {
            instance = new TracklistManager();
        }
        return instance;
    }

    /**
     * Clears the feed's own list as well as this one and unregisters from the feed. The now-empty
     * recentPlayedTracks makes the next startFeed set up and start the feed again.
     */
    public void clean() {
        if (tracklistFeed != null) {
            tracklistFeed.tracklist.clear();
            tracklistFeed.stopFeed();
            tracklistFeed.deleteObserver(this);
        }
        recentPlayedTracks.clear();
    }

    /**
     * Wraps every track as a TRACK PageItem in list order, but may drop the head entry.
     */
    public List<PageItem> getItems() {
        Objects.toString(recentPlayedTracks != null && recentPlayedTracks.size() >= 4 ? recentPlayedTracks.subList(0, 4) : "None");

        List<PageItem> adaptedTracklist = new ArrayList<>();

        for (int index = 0; index < recentPlayedTracks.size(); index++) {

            TracklistItem track = recentPlayedTracks.get(index);

            Calendar trackCal = new GregorianCalendar();

            Date trackDate = track.getNowPlayingDate(TRACK_TIME_FORMAT);
            trackCal.setTime(trackDate);

            // Don't include the first track if it's not already ended yet (waiting for next track info)
            if (index == 0) {
                // Example: a head track stamped 12:00:00 with a 180 s duration stays hidden until
                // 12:03:00. An unparsable time falls back to now, so such a head track is hidden
                // as well.
                if ((trackDate.getTime() + (track.nowPlayingDuration * 1000L)) >= System.currentTimeMillis())
                    continue;
            }

            adaptedTracklist.add(new PageItem(PageItemType.TRACK, track));
        }

        return adaptedTracklist;
    }

    /**
     * Adds a live track only when the list is non-empty and its head differs by title and artist;
     * an empty list is left for the feed to fill. Observers are notified even when nothing was
     * added or np is null.
     */
    public void onNewTrack(final NowPlayingItem np) {
        if (np != null) {
            TracklistItem track = new TracklistItem();

            track.nowPlayingTrackId = np.eventId;
            track.nowPlayingTrack = np.eventSongTitle;
            track.nowPlayingArtist = np.eventSongArtist;
            track.nowPlayingSmallImage = np.eventImageUrlSmall;
            
            if (!recentPlayedTracks.isEmpty() && !recentPlayedTracks.get(0).equals(track)) {
                // Example: an event duration of 0 gives a duration of 180 s.
                track.nowPlayingDuration = np.eventDuration > 0 ? np.eventDuration : DEFAULT_DURATION_SECS;
                track.nowPlayingTime = TRACK_TIME_FORMAT.format(new Date());
                track.startPositionMs = System.currentTimeMillis();
                // Passing a delay of 0 makes liveStartTime the HH:mm of the stamp written just
                // above. getStartHoursMinsSecs shows this text instead of startPositionMs.
                track.liveStartTime = track.getNowPlayingTime(TRACK_TIME_FORMAT, TRACK_TIME_OUTPUT_FORMAT, 0);

                np.toString();
                track.toString();

                // Add the track only if it matches neither of the two most recent entries.
                if (recentPlayedTracks.size() >= 2) {
                    if (!track.equals(recentPlayedTracks.get(0)) && !track.equals(recentPlayedTracks.get(1)))
                        recentPlayedTracks.add(0, track);
                } else {
                    recentPlayedTracks.add(0, track);
                }
            }
        }

        setChanged();
        notifyObservers();
    }

    /**
     * When tracks are already cached, the feed is not restarted and observers are told at once.
     * Otherwise the station's stream delay, looked up by stationCode, sets the feed's offset
     * before the feed starts.
     */
    public void startFeed(final String url, final long pubDate, final String stationCode) {
        if (recentPlayedTracks.isEmpty()) {
            tracklistFeed.setUrl(url);
            tracklistFeed.setPubDate(pubDate);
            tracklistFeed.setBackgroundUpdate(true);
            tracklistFeed.setTracklistOffsetSecs(app.allStationsFeed.getStationStreamDelaySecs(stationCode));
            tracklistFeed.setMaxLoadErrors(0);
            tracklistFeed.addObserver(this);
            tracklistFeed.startFeed();
        } else {
            setChanged();
            notifyObservers();
        }
    }

    public void setRecentMode(boolean recentMode) {
        if (tracklistFeed != null) {
            tracklistFeed.setRecentMode(recentMode);
        }
    }

    /**
     * Ignores any other Observable. A feed update replaces the list outright, which drops tracks
     * that onNewTrack added.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o == tracklistFeed) {
            recentPlayedTracks.clear();
            recentPlayedTracks.addAll(tracklistFeed.getTracks());

            setChanged();
            notifyObservers();
        }
    }
}
