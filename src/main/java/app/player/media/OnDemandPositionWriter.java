/*
 * Runnable that saves a playback position and duration for a URL, run on the thread that
 * savePosition starts.
 */
package app.player.media;

import com.google.android.gms.internal.ads.AppLog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renvolia.framework.player.OnDemandInfo;


public final class OnDemandPositionWriter implements Runnable {

    public final OnDemandDatabase database;

    public final String url;

    public final int position;

    public final int duration;

    public OnDemandPositionWriter(OnDemandDatabase database, String url, int position, int duration) {
        this.database = database;
        this.url = url;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final void run() {
        try {
            final OnDemandInfo onDemandInfo = database.getOnDemandInfo(url);

            ContentValues values = new ContentValues();
            values.put("on_demand_url", url);
            values.put("on_demand_position", position);
            values.put("on_demand_duration", duration);

            if (onDemandInfo != null) {
                // The furthest position is the larger of the stored one and the new one: a stored
                // 120 with a new 90 keeps 120, while a new 150 stores 150; a URL with no row
                // starts at the new position.
                if (position <= onDemandInfo.furthestPosition) {
                    values.put("on_demand_furthest_position", onDemandInfo.furthestPosition);
                } else {
                    values.put("on_demand_furthest_position", position);
                }
            } else {
                values.put("on_demand_furthest_position", position);
            }

            // The URL is the primary key, so REPLACE overwrites the earlier row instead of adding
            // one; failures are logged and dropped.
            database.database.insertWithOnConflict("on_demand_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            AppLog.error(e, new StringBuilder("Exception: "));
        }
    }
}
