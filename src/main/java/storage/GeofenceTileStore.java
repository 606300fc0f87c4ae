package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.security.DatabaseKeyProvider;

import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The geotiles around the user's places (tile id and its geohash) that geofences can be set on,
 * and which of them are currently fenced.
 */
public final class GeofenceTileStore extends SQLiteOpenHelper {

    public final String password;
    public SQLiteDatabase database;

    public GeofenceTileStore(final Context context) {
        super(context, "geofence_temp.db", null, 1);
        this.password = (String) DatabaseKeyProvider.getKeyPair(context).first;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table geofence_tile_table(_id integer primary key autoincrement, tile_id text not null unique, geohash text not null, selected integer default 0);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS geofence_tile_table");
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
    }

    /** Adds or replaces a tile. */
    public void saveTile(final String tileId, final String geohash) {
        try {
            database = getWritableDatabase(password);
            final ContentValues values = new ContentValues();
            values.put("tile_id", tileId);
            values.put("geohash", geohash);
            database.replace("geofence_tile_table", null, values);
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
    }

    /** Every tile: tile id to geohash. */
    public HashMap<String, String> loadAll() {
        final HashMap<String, String> tiles = new HashMap<>();
        try {
            database = getReadableDatabase(password);
            final Cursor cursor = database.query("geofence_tile_table", new String[]{"tile_id", "geohash"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                tiles.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
        return tiles;
    }

    /** Marks exactly the given tiles as the fenced ones. */
    public void saveSelected(final String[] tileIds) {
        try {
            database = getWritableDatabase(password);
            final ContentValues cleared = new ContentValues();
            cleared.put("selected", 0);
            database.update("geofence_tile_table", cleared, null, null);
            final ContentValues selected = new ContentValues();
            selected.put("selected", 1);
            for (final String tileId : tileIds) {
                database.update("geofence_tile_table", selected, "tile_id = ?", new String[]{tileId});
            }
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
    }

    private void closeQuietly() {
        try {
            close();
        } catch (final Exception ignored) {
        }
    }
}
