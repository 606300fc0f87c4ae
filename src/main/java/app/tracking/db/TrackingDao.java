/*
 * Declares the data operations on stored tracking sessions and events. These cover inserting and
 * updating models, reading a session by podcast URL, and reading unlocked events by tracking URL.
 * They also cover clearing event locks and deleting events or sessions by id, by age or all at
 * once.
 */
package app.tracking.db;

import com.obleno.core.podcast.internal.rad.db.EventModel;
import com.obleno.core.podcast.internal.rad.db.SessionModel;

import java.util.ArrayList;
import java.util.List;

public interface TrackingDao {
    void insertSession(SessionModel sessionModel);

    void insertEvent(EventModel eventModel);

    void updateSession(SessionModel sessionModel);

    void updateEvent(EventModel eventModel);

    SessionModel getSession(String episodeID);

    ArrayList<String> getTrackingUrls();

    ArrayList<EventModel> getEventsByTrackingUrl(int limit, String url);

    void unlockAllEvents();

    void deleteEventsByIds(List<Integer> ids);

    void deleteAllSessions();

    void deleteExpiredSessions(long interval, long now);

    void deleteAllEvents();

    void deleteExpiredEvents(long date, long now);
}
