package app.analytics;

import android.content.Context;

import com.norrilor.serendipity.internal.storage.model.Event;
import com.norrilor.serendipity.internal.storage.model.GeofenceEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's geofence events queued for the batch upload, with their sent flag.
 */
public final class EventStore extends EncryptedRowStore {

    public EventStore(final Context context) {
        super(context, "geofence_history.db", "event_table");
    }

    /** Saves the events with the given sent flag. */
    public void save(final List<GeofenceEvent> events, final boolean sent) {
        putRows(events, new RowKey() {
            @Override
            public String key(final Object item) {
                final Event event = (Event) item;
                return event.getType() + ":" + event.getSubtype() + ":" + event.getTimestamp();
            }

            @Override
            public long timestamp(final Object item) {
                return ((Event) item).getTimestamp();
            }
        }, sent);
    }

    /** The events not sent yet, oldest first. */
    public ArrayList<GeofenceEvent> getUnsent() {
        return getRows(GeofenceEvent.class, "sl_sent = ?", new String[]{"0"}, null);
    }
}
