package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import app.security.DatabaseKeyProvider;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * An encrypted table of JSON rows: each row keeps a key, a timestamp, the object as JSON and its
 * sent flag. The SDK's smaller stores are tables of this kind; like the other helpers, every
 * public method opens the database, does its work and closes it again.
 */
public abstract class EncryptedRowStore extends SQLiteOpenHelper {

    /** Bitmaps are kept in their own column, never in the JSON. */
    public static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(final FieldAttributes f) {
            return f.getDeclaredClass() == Bitmap.class;
        }

        @Override
        public boolean shouldSkipClass(final Class<?> clazz) {
            return clazz == Bitmap.class;
        }
    }).create();

    public static final String[] rowColumns = {"_id", "row_key", "timestamp", "data", "sl_sent"};

    public final String password;
    public SQLiteDatabase database;
    public final String table;

    protected EncryptedRowStore(final Context context, final String file, final String table) {
        super(context, file, null, 1);
        this.table = table;
        this.password = (String) DatabaseKeyProvider.getKeyPair(context).first;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table " + table + "(_id integer primary key autoincrement, row_key text, timestamp integer default 0, data text not null, sl_sent integer default 0);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
    }

    /** Writes one row per item; an item already stored under the same key is replaced. */
    protected final void putRows(final List<?> items, final RowKey rowKey, final boolean sent) {
        if (items == null || items.isEmpty()) {
            return;
        }
        try {
            database = getWritableDatabase(password);
            database.beginTransaction();
            try {
                for (final Object item : items) {
                    final String key = rowKey.key(item);
                    if (key != null) {
                        database.delete(table, "row_key = ?", new String[]{key});
                    }
                    final ContentValues values = new ContentValues();
                    values.put("row_key", key);
                    values.put("timestamp", rowKey.timestamp(item));
                    values.put("data", GSON.toJson(item));
                    values.put("sl_sent", sent ? 1 : 0);
                    database.insert(table, null, values);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
    }

    /** Reads rows matching the condition (or all rows when it is null), oldest first. */
    protected final <T> ArrayList<T> getRows(final Class<T> type, final String where, final String[] args, final String limit) {
        final ArrayList<T> rows = new ArrayList<>();
        try {
            database = getReadableDatabase(password);
            final Cursor cursor = database.query(table, rowColumns, where, args, null, null, "timestamp ASC, _id ASC", limit);
            while (cursor.moveToNext()) {
                rows.add(GSON.fromJson(cursor.getString(3), type));
            }
            cursor.close();
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
        return rows;
    }

    protected final void deleteRows(final String where, final String[] args) {
        try {
            database = getWritableDatabase(password);
            database.delete(table, where, args);
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
    }

    protected final void closeQuietly() {
        try {
            close();
        } catch (final Exception ignored) {
        }
    }

    /** How a stored item is keyed and timed. */
    protected interface RowKey {
        String key(Object item);

        long timestamp(Object item);
    }
}
