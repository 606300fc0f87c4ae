package app.tracking.db;

import androidx.room.RoomDatabase;

import c3.f_2;

import com.obleno.core.podcast.internal.rad.db.EventModel;

import y2.j_2;

/**
 * Updates an event found by id. Parameters 1 to 8 set the columns and parameter 9 is the key.
 */
public final class EventUpdateAdapter extends j_2 {
    @Override
    public final void d(f_2 statement, Object entity) {
        EventModel eventModel = (EventModel) entity;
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
        // The key is the same id bound as parameter 1, so the id column is rewritten with its own
        // value.
        statement.x0(9, eventModel.id);
    }

    public EventUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String b() {
        // ABORT undoes this statement on a constraint violation. An id that matches no row updates
        // nothing.
        return "UPDATE OR ABORT `events` SET `id` = ?,`sessionId` = ?,`trackingUrl` = ?,`eventTime` = ?,`triggerTimestamp` = ?,`topLevelParams` = ?,`customParams` = ?,`lockedTimestamp` = ? WHERE `id` = ?";
    }
}
