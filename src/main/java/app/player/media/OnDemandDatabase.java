/*
 * SQLite helper that keeps one row per on-demand URL with the last position, the duration and the
 * furthest position reached. getOnDemandInfo reads synchronously, while savePosition hands an
 * OnDemandPositionWriter to a new thread that merges the furthest position and replaces the row.
 * Both use the database field, which must hold an open database first.
 */
package app.player.media;

import com.google.android.gms.internal.ads.AppLog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvolia.framework.player.OnDemandInfo;


public final class OnDemandDatabase extends SQLiteOpenHelper {
    public SQLiteDatabase database;

    public static OnDemandDatabase instance;

    public OnDemandDatabase(Context context) {
        super(context, "on_demand_info", null, 3);
    }

    public final OnDemandInfo getOnDemandInfo(String url) {
        try {
            // A null projection returns columns in table order (url, position, duration,
            // furthest), which the index reads rely on; an upgraded table appends furthest last,
            // keeping that order.
            Cursor cursor = database.query("on_demand_info", null, "on_demand_url = ?", new String[]{url}, null, null, null, null);
            OnDemandInfo onDemandInfo = null;

            // No row for the URL gives null; any exception, including a null database field, is
            // logged and also gives null.
            if (cursor.moveToFirst()) {
                onDemandInfo = new OnDemandInfo();

                onDemandInfo.url = cursor.getString(0);
                onDemandInfo.position = cursor.getInt(1);
                onDemandInfo.duration = cursor.getInt(2);
                onDemandInfo.furthestPosition = cursor.getInt(3);
            }

            cursor.close();

            return onDemandInfo;
        } catch (Exception e) {
            AppLog.error(e, new StringBuilder("Exception: "));
            return null;
        }
    }

    /**
     * Each call starts its own thread and returns without waiting for the write.
     */
    public final void savePosition(int position, int duration, String url) {
        new Thread(new OnDemandPositionWriter(this, url, position, duration)).start();
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE on_demand_info(on_demand_url STRING PRIMARY KEY,on_demand_position INTEGER,on_demand_duration INTEGER,on_demand_furthest_position INTEGER)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Versions 1 and 2 keep their rows and gain the furthest column at 0; any other old
        // version drops the table and rebuilds it empty.
        if (oldVersion <= 2) {
            database.execSQL("ALTER TABLE on_demand_info ADD COLUMN on_demand_furthest_position INTEGER DEFAULT 0");
        } else {
            database.execSQL("DROP TABLE IF EXISTS on_demand_info");
            database.execSQL("CREATE TABLE on_demand_info(on_demand_url STRING PRIMARY KEY,on_demand_position INTEGER,on_demand_duration INTEGER,on_demand_furthest_position INTEGER)");
        }
    }
}
