package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.security.DatabaseKeyProvider;

import com.norrilor.serendipity.internal.storage.model.ContainerDeviceEvent;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The device (battery) event table. The read methods open and close the database themselves,
 * except {@link #getBatteryLevel}, which uses the database its caller opened.
 */
public final class BatteryHelper extends SQLiteOpenHelper {

    public static final String[] columns = {"_id", "battery_health", "battery_status", "battery_voltage",
            "battery_percentage", "battery_temperature", "timestamp", "offset"};

    public final String password;
    public SQLiteDatabase database;

    public BatteryHelper(final Context context) {
        super(context, "device_event.db", null, 1);
        this.password = (String) DatabaseKeyProvider.getKeyPair(context).first;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table device_event_table(_id integer primary key autoincrement, battery_health integer default 0, battery_status integer default 0, battery_voltage integer default 0, battery_percentage integer default 0, battery_temperature real default 0, timestamp integer default 0, offset integer default 0);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS device_event_table");
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
    }

    public void insertEvent(final ContainerDeviceEvent event) {
        try {
            database = getWritableDatabase(password);
            final ContentValues values = new ContentValues();
            values.put("battery_health", event.getBatteryHealth());
            values.put("battery_status", event.getBatteryStatus());
            values.put("battery_voltage", event.getBatteryVoltage());
            values.put("battery_percentage", event.getBatteryPercentage());
            values.put("battery_temperature", event.getBatteryTemperature());
            values.put("timestamp", event.getTimestamp());
            values.put("offset", event.getOffset());
            database.insert("device_event_table", null, values);
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
    }

    /** The device events between start and end (inclusive), oldest first. */
    public ArrayList<ContainerDeviceEvent> getEventsBetween(final long start, final long end) {
        final ArrayList<ContainerDeviceEvent> events = new ArrayList<>();
        try {
            database = getReadableDatabase(password);
            final Cursor cursor = database.query("device_event_table", columns, "timestamp BETWEEN ? AND ?",
                    new String[]{Long.toString(start), Long.toString(end)}, null, null, "timestamp ASC");
            while (cursor.moveToNext()) {
                events.add(new ContainerDeviceEvent(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getDouble(5), cursor.getLong(6), cursor.getLong(7)));
            }
            cursor.close();
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
        return events;
    }

    /**
     * The battery percentage of the last reading at or before the time, or -1 when there is none.
     * Uses the database the caller opened.
     */
    public int getBatteryLevel(final long time) {
        int level = -1;
        if (database != null && database.isOpen()) {
            final Cursor cursor = database.query("device_event_table", columns, "timestamp <= ?",
                    new String[]{Long.toString(time)}, null, null, "timestamp DESC", "1");
            if (cursor.moveToFirst()) {
                level = cursor.getInt(4);
            }
            cursor.close();
        }
        return level;
    }

    private void closeQuietly() {
        try {
            close();
        } catch (final Exception ignored) {
        }
    }
}
