package app.tracking.db;

import androidx.room.RoomDatabase;

import c3.f_2;

import com.obleno.core.podcast.internal.rad.db.EventModel;

import y2.k_2;

/**
 * Binds an event in column order. Duplicates are ignored rather than raising an error.
 */
public final class EventInsertAdapter extends k_2 {
    @Override
    public final void d(f_2 statement, Object entity) {
        EventModel eventModel = (EventModel) entity;
        // An id of 0 becomes NULL through nullif in the SQL, so SQLite assigns a new id. For
        // example, id 0 gets the next rowid while id 7 keeps 7.
        statement.x0(1, eventModel.id);
        String sessionId = eventModel.sessionId;
        if (sessionId == null) {
            statement.P0(2);
        } else {
            statement.n0(2, sessionId);
        }
        String trackingUrl = eventModel.trackingUrl;
        if (trackingUrl == null) {
            statement.P0(3);
        } else {
            statement.n0(3, trackingUrl);
        }
        String eventTime = eventModel.eventTime;
        if (eventTime == null) {
            statement.P0(4);
        } else {
            statement.n0(4, eventTime);
        }
        statement.x0(5, eventModel.triggerTimestamp);
        String topLevelParams = eventModel.topLevelParams;
        if (topLevelParams == null) {
            statement.P0(6);
        } else {
            statement.n0(6, topLevelParams);
        }
        String customParams = eventModel.customParams;
        if (customParams == null) {
            statement.P0(7);
        } else {
            statement.n0(7, customParams);
        }
        statement.x0(8, eventModel.lockedTimestamp);
    }

    public EventInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // With INSERT OR IGNORE, an existing id leaves the old row untouched and no error is
        // raised.
        return "INSERT OR IGNORE INTO `events` (`id`,`sessionId`,`trackingUrl`,`eventTime`,`triggerTimestamp`,`topLevelParams`,`customParams`,`lockedTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
    }
}
