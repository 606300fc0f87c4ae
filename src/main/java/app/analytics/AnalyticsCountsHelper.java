/*
 * Keeps per-day usage counters in a single encrypted SQLite table, one row per day_of_year with
 * one integer column per counter kind. Callers bump a counter by one or by a delta, read back a
 * whole day as a DayCounts, or remove every row. Each of these operations opens the database with
 * the shared key and stores the handle in the database field. It then does its work and closes
 * that handle in a finally block, so no connection is kept between calls. Exceptions raised inside
 * an operation are caught there and are not passed on to the caller.
 */
package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import counts.DayCounts;
import android.database.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;
import app.security.DatabaseKeyProvider;

/**
 * SQLCipher (encrypted) database to hold analytics counts.
 */
public final class AnalyticsCountsHelper extends SQLiteOpenHelper
{
    /**
     * Projection used by every query. Its order matters because getDayCounts reads by position:
     * index 0 is _id, 1 is day_of_year, and 2 through 13 are the twelve counters in the same order
     * as insert placeholders 2 through 13.
     */
    public static final String[] columnNames = {"_id", "day_of_year", "count_auth", "count_config",
            "count_decimation", "count_poi", "count_schedule_failed", "count_connectivity_schedule_failed",
            "count_activity_schedule_failed", "count_device_schedule_failed",
            "count_location", "count_activity", "count_geofence", "count_profiles"};
    /**
     * Static, so the key fetched by the first constructed helper is reused by every later instance
     * in the process without asking the key provider again.
     */
    public static String sharedKey;
    /**
     * Passphrase passed to every getReadableDatabase and getWritableDatabase call in this class.
     */
    public final String key;
    /**
     * Handle from the most recent open; each operation overwrites it and closes it before
     * returning.
     */
    public SQLiteDatabase database;

    public AnalyticsCountsHelper(final Context context)
    {
        // Version 4 of analytics_counts.db; a different version number triggers onUpgrade, which
        // discards stored counts.
        super(context, "analytics_counts.db", null, 4);
        // Only the first instance asks the key provider, and it takes the first element of the
        // returned pair as the passphrase.
        if (AnalyticsCountsHelper.sharedKey == null)
        {
            AnalyticsCountsHelper.sharedKey = (String) DatabaseKeyProvider.getKeyPair(context).first;
            key = AnalyticsCountsHelper.sharedKey;
        }
        else
        {
            key = AnalyticsCountsHelper.sharedKey;
        }
        context.getDatabasePath("analytics_counts.db").getPath();
    }

    @Override
    public final void onCreate(final SQLiteDatabase db)
    {
        // Every counter defaults to 0 and _id autoincrements. No constraint makes day_of_year
        // unique, so the write paths look for an existing row before inserting and only ever touch
        // the first match.
        final String sql = "create table analytics_counts_table(" +
                "_id integer primary key autoincrement, " +
                "day_of_year integer default 0, " +
                "count_auth integer default 0, " +
                "count_config integer default 0, " +
                "count_decimation integer default 0, " +
                "count_poi integer default 0, " +
                "count_schedule_failed integer default 0, " +
                "count_connectivity_schedule_failed integer default 0, " +
                "count_activity_schedule_failed integer default 0, " +
                "count_device_schedule_failed integer default 0, " +
                "count_location integer default 0, " +
                "count_activity integer default 0, " +
                "count_geofence integer default 0, " +
                "count_profiles integer default 0);";
        db.execSQL(sql);
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        // Any version change drops the table and recreates it empty, so all recorded counts are
        // lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS analytics_counts_table");
        onCreate(db);
    }

    public final void openReadable()
    {
        // Opened with the shared key; the handle stays in the database field until close is
        // called.
        database = getReadableDatabase(key);
    }

    @Override
    public final void close()
    {
        // Closes whichever handle the last open stored; callers in this class check isOpen first.
        database.close();
    }

    public final void deleteAll()
    {
        try
        {
            // Opened writable because delete changes the table; a null where clause removes every
            // row but keeps the table itself.
            database = getWritableDatabase(key);

            if (database.isOpen())
            {
                database.delete("analytics_counts_table", null, null);
            }
        }
        catch (IllegalStateException e)
        {
        }
        catch (SQLException e)
        {
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (database.isOpen())
                {
                    close();
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Adds one to columnName for the given day. If a row for that day exists, its value is read
     * and written back plus one; otherwise a new row is inserted with that counter at 1. For
     * example, day 42 with count_poi at 3 becomes 4, and a first call for day 43 inserts day 43
     * with placeholder 5 bound to 1. An unknown column name makes getColumnIndexOrThrow throw in
     * the update path, which is caught; in the insert path it binds only the day.
     */
    public final void incrementCount(final int day, final String columnName)
    {
        System.nanoTime();

        // day is an int, so putting it straight into the clause gives a plain numeric comparison.
        final String whereClause = "day_of_year = " + day;

        try
        {
            database = getWritableDatabase(key);
            if (database.isOpen())
            {
                final Cursor counter = database.query("analytics_counts_table",
                        AnalyticsCountsHelper.columnNames, whereClause, null, null, null, null);

                // If several rows share a day, only the first one returned is used.
                if (counter.moveToFirst())
                {
                    // Updates by _id so that exactly the row that was read is changed.
                    final String updateClause = "_id = " + counter.getLong(0);
                    counter.getColumnIndex(columnName);
                    final ContentValues updatedCounts = new ContentValues();
                    updatedCounts.put(columnName, counter.getInt
                            (counter.getColumnIndexOrThrow(columnName)) + 1);
                    // The cursor is closed before the update because the new value has already
                    // been computed from it.
                    counter.close();
                    database.update("analytics_counts_table", updatedCounts, updateClause, null);
                }
                else
                {
                    counter.close();
                    final String insert = "insert into analytics_counts_table (day_of_year, "
                            + "count_auth, count_config, count_decimation, count_poi, count_schedule_failed, "
                            + "count_connectivity_schedule_failed, count_activity_schedule_failed, count_device_schedule_failed, "
                            + "count_location, count_activity, count_geofence, count_profiles) values "
                            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                    final SQLiteStatement statement = database.compileStatement(insert);

                    // Placeholder numbers match cursor positions in columnNames, so each counter's
                    // placeholder equals its index there.
                    statement.bindLong(1, day);

                    // Only the placeholder of the named counter gets 1; the other counter
                    // placeholders are left unbound.
                    switch (columnName)
                    {
                        case "count_auth":
                            statement.bindLong(2, 1L);
                            break;
                        case "count_config":
                            statement.bindLong(3, 1L);
                            break;
                        case "count_decimation":
                            statement.bindLong(4, 1L);
                            break;
                        case "count_poi":
                            statement.bindLong(5, 1L);
                            break;
                        case "count_schedule_failed":
                            statement.bindLong(6, 1L);
                            break;
                        case "count_connectivity_schedule_failed":
                            statement.bindLong(7, 1L);
                            break;
                        case "count_activity_schedule_failed":
                            statement.bindLong(8, 1L);
                            break;
                        case "count_device_schedule_failed":
                            statement.bindLong(9, 1L);
                            break;
                        case "count_location":
                            statement.bindLong(10, 1L);
                            break;
                        case "count_activity":
                            statement.bindLong(11, 1L);
                            break;
                        case "count_geofence":
                            statement.bindLong(12, 1L);
                            break;
                        case "count_profiles":
                            statement.bindLong(13, 1L);
                            break;
                    }
                    statement.executeInsert();
                }
            }
        }
        catch (IllegalStateException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (SQLException e)
        {
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Runs on success and on failure alike, so the handle opened above is not left open.
            try
            {
                if (database.isOpen())
                {
                    close();
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Same flow as incrementCount but adds delta, which may be negative to lower the counter; the
     * sum is computed as an int. For example, count_location at 10 with delta 5 is stored as 15.
     * With no row for the day, a new row is inserted with count_location set to 5.
     */
    public final void addCount(final int day, final int delta, final String columnName)
    {
        System.nanoTime();

        final String whereClause = "day_of_year = " + day;

        try
        {
            database = getWritableDatabase(key);
            if (database.isOpen())
            {
                final Cursor counter = database.query("analytics_counts_table",
                        AnalyticsCountsHelper.columnNames, whereClause, null, null, null, null);

                if (counter.moveToFirst())
                {
                    final String updateClause = "_id = " + counter.getLong(0);
                    final ContentValues updatedCounts = new ContentValues();
                    updatedCounts.put(columnName, counter.getInt
                            (counter.getColumnIndexOrThrow(columnName)) + delta);
                    counter.close();
                    database.update("analytics_counts_table", updatedCounts, updateClause, null);
                }
                else
                {
                    counter.close();
                    final String insert = "insert into analytics_counts_table (day_of_year, "
                            + "count_auth, count_config, count_decimation, count_poi, count_schedule_failed, "
                            + "count_connectivity_schedule_failed, count_activity_schedule_failed, count_device_schedule_failed, "
                            + "count_location, count_activity, count_geofence, count_profiles) values "
                            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                    final SQLiteStatement statement = database.compileStatement(insert);

                    statement.bindLong(1, day);

                    // Binds delta at the named counter's placeholder only, using the same
                    // numbering as incrementCount.
                    switch (columnName)
                    {
                        case "count_auth":
                            statement.bindLong(2, delta);
                            break;
                        case "count_config":
                            statement.bindLong(3, delta);
                            break;
                        case "count_decimation":
                            statement.bindLong(4, delta);
                            break;
                        case "count_poi":
                            statement.bindLong(5, delta);
                            break;
                        case "count_schedule_failed":
                            statement.bindLong(6, delta);
                            break;
                        case "count_connectivity_schedule_failed":
                            statement.bindLong(7, delta);
                            break;
                        case "count_activity_schedule_failed":
                            statement.bindLong(8, delta);
                            break;
                        case "count_device_schedule_failed":
                            statement.bindLong(9, delta);
                            break;
                        case "count_location":
                            statement.bindLong(10, delta);
                            break;
                        case "count_activity":
                            statement.bindLong(11, delta);
                            break;
                        case "count_geofence":
                            statement.bindLong(12, delta);
                            break;
                        case "count_profiles":
                            statement.bindLong(13, delta);
                            break;
                    }
                    statement.executeInsert();
                }
            }
        }
        catch (IllegalStateException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (SQLException e)
        {
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (database.isOpen())
                {
                    close();
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Reads one day's counters into a new DayCounts. If no row exists or the read throws, the
     * object comes back with only the state its constructor gave it for that day.
     */
    public final DayCounts getDayCounts(final int day)
    {
        System.nanoTime();

        final DayCounts dayCounts = new DayCounts(day);

        final String whereClause = "day_of_year = " + day;
        Cursor counter;
        try
        {
            // Read-only access is enough here because nothing is written.
            openReadable();
            if (database.isOpen())
            {
                counter = database.query("analytics_counts_table", AnalyticsCountsHelper.columnNames,
                        whereClause, null, null, null, null);

                if (counter.moveToFirst())
                {
                    // Positions 2 to 13 follow columnNames, so reordering that array changes which
                    // field each counter lands in.
                    dayCounts.authCount = counter.getInt(2);
                    dayCounts.configCount = counter.getInt(3);
                    dayCounts.decimationCount = counter.getInt(4);
                    dayCounts.poiCount = counter.getInt(5);
                    dayCounts.scheduleFailedCount = counter.getInt(6);
                    dayCounts.connectivityScheduleFailedCount = counter.getInt(7);
                    dayCounts.activityScheduleFailedCount = counter.getInt(8);
                    dayCounts.deviceScheduleFailedCount = counter.getInt(9);
                    dayCounts.locationCount = counter.getInt(10);
                    dayCounts.activityCount = counter.getInt(11);
                    dayCounts.geofenceCount = counter.getInt(12);
                    dayCounts.profilesCount = counter.getInt(13);
                }
                counter.close();
            }
        }
        catch (IllegalStateException e)
        {
        }
        catch (SQLException e)
        {
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                if (database.isOpen())
                {
                    close();
                }
            }
            catch (Exception ignored)
            {
            }
        }
        // Returned in every case, including after a caught exception.
        return dayCounts;
    }
}
