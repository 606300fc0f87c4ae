package analytics;

import android.content.ContentValues;
import android.content.Context;

import app.security.DatabaseKeyProvider;

import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The journey events waiting to be attached to the next visited cluster. Readers query
 * journey_event_table directly by the indexes of {@link #columns}: 2 type, 3 subtype,
 * 4 timestamp, 5 identifier, 6 name, 7 geohash and 8 offset.
 */
public final class JourneyEventDatabase extends SQLiteOpenHelper {

    public static final String[] columns = {"_id", "event_id", "type", "subtype", "timestamp", "identifier", "name",
            "geohash", "offset"};

    public final String password;
    public SQLiteDatabase database;

    public JourneyEventDatabase(final Context context) {
        super(context, "journey_event.db", null, 1);
        this.password = (String) DatabaseKeyProvider.getKeyPair(context).first;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table journey_event_table(_id integer primary key autoincrement, event_id text not null, type text not null, subtype text not null, timestamp integer default 0, identifier text, name text, geohash text, offset integer default 0);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS journey_event_table");
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
    }

    /** Stores one event; opens and closes the database itself. */
    public void insertEvent(final JourneyEvent event) {
        try {
            database = getWritableDatabase(password);
            final ContentValues values = new ContentValues();
            values.put("event_id", UUID.randomUUID().toString());
            values.put("type", event.getType());
            values.put("subtype", event.getSubtype());
            values.put("timestamp", event.getTimestamp());
            values.put("identifier", event.getIdentifier());
            values.put("name", event.getName());
            values.put("geohash", event.getGeohash());
            values.put("offset", event.getOffset());
            database.insert("journey_event_table", null, values);
        } catch (final Exception ignored) {
        } finally {
            try {
                close();
            } catch (final Exception ignored) {
            }
        }
    }

    /** Deletes the events at or before the time, in the database the caller opened. */
    public void deleteEventsUntil(final long time) {
        database.delete("journey_event_table", "timestamp <= ?", new String[]{Long.toString(time)});
    }
}
