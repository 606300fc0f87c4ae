package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.security.DatabaseKeyProvider;

import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The generic event table (connectivity, geofence and geotile events). Callers that query it
 * directly read the columns by their index in {@link #columns}: 2 type, 3 subtype, 4 timestamp,
 * 5 direction, 14 offset and 17 ssid.
 */
public final class GenericEventDbHelper extends SQLiteOpenHelper {

    public static final String[] columns = {"_id", "event_id", "type", "subtype", "timestamp", "direction", "geohash",
            "geofence_id", "speed", "heading", "altitude", "tile_id", "latitude", "longitude", "offset", "accuracy",
            "sl_queued", "ssid"};

    public final String password;
    public SQLiteDatabase database;

    public GenericEventDbHelper(final Context context) {
        super(context, "event_generic.db", null, 1);
        this.password = (String) DatabaseKeyProvider.getKeyPair(context).first;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table event_generic_table(_id integer primary key autoincrement, event_id text, type text not null, subtype text, timestamp integer default 0, direction text, geohash text, geofence_id text, speed real default 0, heading real default 0, altitude real default 0, tile_id text, latitude real default 0, longitude real default 0, offset integer default 0, accuracy real default 0, sl_queued integer default 0, ssid text);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS event_generic_table");
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
    }

    /** Stores one connectivity change. */
    public void insertConnectivity(final ConnectivityEvent event) {
        try {
            database = getWritableDatabase(password);
            final ContentValues values = new ContentValues();
            values.put("type", event.getType());
            values.put("subtype", event.getSubtype());
            values.put("timestamp", event.getTimestamp());
            values.put("direction", event.getDirection());
            values.put("offset", event.getOffset());
            values.put("ssid", event.getSsid());
            database.insert("event_generic_table", null, values);
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
    }

    /** The connectivity events between start and end (inclusive), oldest first. */
    public ArrayList<ConnectivityEvent> getEventsBetween(final long start, final long end) {
        final ArrayList<ConnectivityEvent> events = new ArrayList<>();
        try {
            database = getReadableDatabase(password);
            final Cursor cursor = database.query("event_generic_table", columns, "type LIKE ? AND timestamp BETWEEN ? AND ?",
                    new String[]{"connectivity", Long.toString(start), Long.toString(end)}, null, null, "timestamp ASC");
            while (cursor.moveToNext()) {
                events.add(new ConnectivityEvent(cursor.getString(2), cursor.getString(3), cursor.getString(5),
                        cursor.getString(17), cursor.getLong(4), cursor.getLong(14)));
            }
            cursor.close();
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
        return events;
    }

    private void closeQuietly() {
        try {
            close();
        } catch (final Exception ignored) {
        }
    }
}
