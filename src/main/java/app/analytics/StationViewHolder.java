package app.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.security.DatabaseKeyProvider;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionEntity;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consumption table: what the user listened to, kept until it is uploaded. Every public
 * method opens the database, does its work and closes it again, and swallows every exception.
 */
public final class StationViewHolder extends SQLiteOpenHelper {

    public static final String[] columns = {"_id", "consumption_id", "media_asset_id", "safe_media_asset_id", "action",
            "delivery", "timestamp", "offset", "playhead", "duration", "metadata", "sl_sent"};

    public final String password;
    public SQLiteDatabase database;

    public StationViewHolder(final Context context) {
        super(context, "consumption_cvc.db", null, 1);
        this.password = (String) DatabaseKeyProvider.getKeyPair(context).first;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table consumption_table(_id integer primary key autoincrement, consumption_id text not null, media_asset_id text, safe_media_asset_id text, action text not null, delivery text not null, timestamp integer default 0, offset integer default 0, playhead integer default 0, duration integer default 0, metadata text, sl_sent integer default 0);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS consumption_table");
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
    }

    /** Stores one consumption, not sent yet. */
    public void insert(final ContainerConsumption consumption) {
        try {
            database = getWritableDatabase(password);
            final ContentValues values = new ContentValues();
            values.put("consumption_id", consumption.getConsumptionId());
            values.put("media_asset_id", consumption.getMediaAssetId());
            values.put("safe_media_asset_id", consumption.getSafeMediaAssetId());
            values.put("action", consumption.getAction().name());
            values.put("delivery", consumption.getDelivery().name());
            values.put("timestamp", consumption.getTimestamp());
            values.put("offset", consumption.getOffset());
            values.put("playhead", consumption.getPlayHeadPosition());
            values.put("duration", consumption.getMediaAssetDuration());
            values.put("metadata", consumption.getMetaData().toString());
            values.put("sl_sent", 0);
            database.insert("consumption_table", null, values);
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
    }

    /** The consumptions not sent yet, oldest first. */
    public ArrayList<ContainerConsumption> getAll() {
        return query("sl_sent = ?", new String[]{"0"});
    }

    /** The consumptions (sent or not) with a timestamp between start and end, oldest first. */
    public ArrayList<ContainerConsumption> getByEgfd(final long start, final long end) {
        return query("timestamp BETWEEN ? AND ?", new String[]{Long.toString(start), Long.toString(end)});
    }

    /**
     * Records the outcome of an upload: the posted consumptions are marked sent, or stay unsent for
     * the next upload.
     */
    public void save(final RetrofitConsumption consumption, final boolean sent) {
        if (consumption == null || consumption.getConsumptionEntities() == null) {
            return;
        }
        try {
            database = getWritableDatabase(password);
            final ContentValues values = new ContentValues();
            values.put("sl_sent", sent ? 1 : 0);
            for (final RetrofitConsumptionEntity entity : consumption.getConsumptionEntities()) {
                database.update("consumption_table", values, "consumption_id = ?", new String[]{entity.getConsumptionId()});
            }
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
    }

    private ArrayList<ContainerConsumption> query(final String where, final String[] args) {
        final ArrayList<ContainerConsumption> consumptions = new ArrayList<>();
        try {
            database = getReadableDatabase(password);
            final Cursor cursor = database.query("consumption_table", columns, where, args, null, null, "timestamp ASC, _id ASC");
            while (cursor.moveToNext()) {
                JSONObject metaData;
                try {
                    metaData = new JSONObject(cursor.getString(10));
                } catch (final JSONException | NullPointerException e) {
                    metaData = new JSONObject();
                }
                consumptions.add(new ContainerConsumption(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        Consumption.Action.valueOf(cursor.getString(4)), Consumption.Delivery.valueOf(cursor.getString(5)),
                        cursor.getLong(6), cursor.getLong(7), cursor.getLong(8), cursor.getLong(9), metaData));
            }
            cursor.close();
        } catch (final Exception ignored) {
        } finally {
            closeQuietly();
        }
        return consumptions;
    }

    private void closeQuietly() {
        try {
            close();
        } catch (final Exception ignored) {
        }
    }
}
