/*
 * Stores the user's saved on-demand audio items and show subscriptions in a local SQLite database
 * through Android's SQLiteOpenHelper. Two tables, listen_later and continue_listening, share one
 * 22-column layout, and each call picks one of them through a table-name argument. A third table
 * stores subscriptions keyed by show id. getUserInfoManager builds one shared instance and opens a
 * writable handle, which every data method then uses through the db field. Rows are written with
 * insert-or-replace and read back newest first by timestamp; populateAudible turns each row into
 * an AudibleOnDemandItem by column position.
 */
package com.bratebex.listen.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.gms.internal.ads.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class UserInfoManager extends SQLiteOpenHelper {

    private static final String TAG = UserInfoManager.class.getSimpleName();

    /**
     * Set by getUserInfoManager. The public constructor can still build other instances, and those
     * do not open db.
     */
    private static UserInfoManager instance = null;

    private static final String DATABASE_NAME = "bauer";

    /**
     * Schema version numbers for the helper. DATABASE_VERSION_1_4 (7) is the current one, and
     * onUpgrade picks its branch by comparing against the older ones.
     */
    private static final int DATABASE_VERSION_1_0 = 3;
    private static final int DATABASE_VERSION_1_1 = 4;
    private static final int DATABASE_VERSION_1_2 = 5;
    private static final int DATABASE_VERSION_1_3 = 6;
    private static final int DATABASE_VERSION_1_4 = 7;

    /**
     * The writable handle set by openDb. It stays null if opening failed, and closeDb sets it back
     * to null. While it is null, most data methods fail inside their try blocks and return an
     * empty list, null or false; countAudibles and reset have no try block, so they throw to the
     * caller instead.
     */
    private SQLiteDatabase db;

    /**
     * Both audible tables share one column layout, so each audible method takes one of these two
     * names as its table argument.
     */
    public static final String TABLE_LISTEN_LATER = "listen_later";
    public static final String TABLE_CONTINUE_LISTENING = "continue_listening";

    public static final String TABLE_SUBSCRIPTION = "subscription";
    public static final String KEY_SHOW_ID = "show_id";

    /**
     * Column names in the order onCreate declares them. populateAudible reads positions 0 to 21,
     * so this order and the CREATE statements must change together.
     */
    public static final String KEY_AUDIBLE_ID = "audible_id";
    public static final String KEY_AUDIBLE_TITLE = "audible_title";
    public static final String KEY_AUDIBLE_DESCRIPTION = "audible_description";
    public static final String KEY_AUDIBLE_HQ_URL = "audible_hq_url";
    public static final String KEY_AUDIBLE_LQ_URL = "audible_lq_url";
    public static final String KEY_AUDIBLE_IMAGE_URL = "audible_image_url";
    public static final String KEY_AUDIBLE_MIME_TYPE = "audible_mime_type";
    public static final String KEY_AUDIBLE_EXPIRY = "audible_expiry";
    public static final String KEY_AUDIBLE_PUBLISHED_AT = "audible_published_at";
    public static final String KEY_AUDIBLE_DURATION = "audible_duration";
    public static final String KEY_AUDIBLE_TYPE = "audible_type";
    public static final String KEY_AUDIBLE_TYPE_ID = "audible_type_id";
    public static final String KEY_AUDIBLE_SMART_LINK = "audible_smart_link";
    public static final String KEY_AUDIBLE_SEASON = "audible_season";
    public static final String KEY_AUDIBLE_EPISODE = "audible_episode";
    public static final String KEY_AUDIBLE_ORDER = "audible_order";
    public static final String KEY_AUDIBLE_SHOW = "audible_show";
    public static final String KEY_AUDIBLE_HANDLE = "audible_handle";
    public static final String KEY_AUDIBLE_STATION_CODE = "audible_station_code";
    /**
     * Milliseconds since the epoch at write time. It drives the newest-first order in getAudibles
     * and getShowSubscriptions, and the subscription table uses it too.
     */
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_AUDIBLE_WIDE_IMAGE_URL = "audible_wide_image_url";
    public static final String KEY_AUDIBLE_PREMIUM = "audible_premium";

    /**
     * Only registers the name and version. The database file is created or upgraded when openDb
     * first calls getWritableDatabase.
     */
    public UserInfoManager(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION_1_4);
    }

    /**
     * Synchronized, so concurrent first calls still build a single instance. The context is used
     * only on the first call and ignored afterwards.
     */
    public static synchronized UserInfoManager getUserInfoManager(final Context context) {
        if (instance == null) {
            instance = new UserInfoManager(context);
            instance.openDb();
        }
        return instance;
    }

    /**
     * Runs when no database file exists yet, and is also called from onUpgrade's last branch and
     * from reset. Its plain CREATE TABLE statements fail if any of the three tables already
     * exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CONTATCS_TABLE = "CREATE TABLE " + TABLE_LISTEN_LATER + "("
                + KEY_AUDIBLE_ID + " STRING PRIMARY KEY,"
                + KEY_AUDIBLE_TITLE + " STRING,"
                + KEY_AUDIBLE_DESCRIPTION + " STRING,"
                + KEY_AUDIBLE_HQ_URL + " STRING,"
                + KEY_AUDIBLE_LQ_URL + " STRING,"
                + KEY_AUDIBLE_IMAGE_URL + " STRING,"
                + KEY_AUDIBLE_MIME_TYPE + " STRING,"
                + KEY_AUDIBLE_EXPIRY + " STRING,"
                + KEY_AUDIBLE_PUBLISHED_AT + " STRING,"
                + KEY_AUDIBLE_DURATION + " INTEGER,"
                + KEY_AUDIBLE_TYPE + " STRING,"
                + KEY_AUDIBLE_TYPE_ID + " INTEGER,"
                + KEY_AUDIBLE_SMART_LINK + " STRING,"
                + KEY_AUDIBLE_SEASON + " INTEGER,"
                + KEY_AUDIBLE_EPISODE + " INTEGER,"
                + KEY_AUDIBLE_ORDER + " INTEGER,"
                + KEY_AUDIBLE_SHOW + " STRING,"
                + KEY_AUDIBLE_HANDLE + " STRING,"
                + KEY_AUDIBLE_STATION_CODE + " STRING,"
                + KEY_TIMESTAMP + " INTEGER,"
                + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING,"
                + KEY_AUDIBLE_PREMIUM + " INTEGER" + ")";
        // listen_later gets the full layout, with columns in exactly the order populateAudible
        // reads them.
        db.execSQL(CREATE_CONTATCS_TABLE);

        String CREATE_CONTINUE_LISTENING_TABLE = "CREATE TABLE " + TABLE_CONTINUE_LISTENING + "("
                + KEY_AUDIBLE_ID + " STRING PRIMARY KEY,"
                + KEY_AUDIBLE_TITLE + " STRING,"
                + KEY_AUDIBLE_DESCRIPTION + " STRING,"
                + KEY_AUDIBLE_HQ_URL + " STRING,"
                + KEY_AUDIBLE_LQ_URL + " STRING,"
                + KEY_AUDIBLE_IMAGE_URL + " STRING,"
                + KEY_AUDIBLE_MIME_TYPE + " STRING,"
                + KEY_AUDIBLE_EXPIRY + " STRING,"
                + KEY_AUDIBLE_PUBLISHED_AT + " STRING,"
                + KEY_AUDIBLE_DURATION + " INTEGER,"
                + KEY_AUDIBLE_TYPE + " STRING,"
                + KEY_AUDIBLE_TYPE_ID + " INTEGER,"
                + KEY_AUDIBLE_SMART_LINK + " STRING,"
                + KEY_AUDIBLE_SEASON + " INTEGER,"
                + KEY_AUDIBLE_EPISODE + " INTEGER,"
                + KEY_AUDIBLE_ORDER + " INTEGER,"
                + KEY_AUDIBLE_SHOW + " STRING,"
                + KEY_AUDIBLE_HANDLE + " STRING,"
                + KEY_AUDIBLE_STATION_CODE + " STRING,"
                + KEY_TIMESTAMP + " INTEGER,"
                + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING,"
                + KEY_AUDIBLE_PREMIUM + " INTEGER" + ")";
        // continue_listening has the same columns in the same order, so one populateAudible serves
        // both tables.
        db.execSQL(CREATE_CONTINUE_LISTENING_TABLE);

        // Two columns. show_id is column 0, which getShowSubscriptions reads by position.
        String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE " + TABLE_SUBSCRIPTION + "("
                + KEY_SHOW_ID + " INTEGER PRIMARY KEY,"
                + KEY_TIMESTAMP + " INTEGER" + ")";
        db.execSQL(CREATE_SUBSCRIPTION_TABLE);

    }

    /**
     * Exactly one branch runs, chosen by oldVersion alone; newVersion is never read. For example,
     * a version-6 database only gains the premium column on continue_listening.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == DATABASE_VERSION_1_0) {
            // A version-3 database gets the wide image URL column added to listen_later, after its
            // existing columns.
            db.execSQL("ALTER TABLE " + TABLE_LISTEN_LATER + " ADD COLUMN " + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING");

        } else if (oldVersion == DATABASE_VERSION_1_1) {
            // A version-4 database had neither newer table. continue_listening is built here
            // without the premium column.
            String CREATE_CONTINUE_LISTENING_TABLE = "CREATE TABLE " + TABLE_CONTINUE_LISTENING + "("
                    + KEY_AUDIBLE_ID + " STRING PRIMARY KEY,"
                    + KEY_AUDIBLE_TITLE + " STRING,"
                    + KEY_AUDIBLE_DESCRIPTION + " STRING,"
                    + KEY_AUDIBLE_HQ_URL + " STRING,"
                    + KEY_AUDIBLE_LQ_URL + " STRING,"
                    + KEY_AUDIBLE_IMAGE_URL + " STRING,"
                    + KEY_AUDIBLE_MIME_TYPE + " STRING,"
                    + KEY_AUDIBLE_EXPIRY + " STRING,"
                    + KEY_AUDIBLE_PUBLISHED_AT + " STRING,"
                    + KEY_AUDIBLE_DURATION + " INTEGER,"
                    + KEY_AUDIBLE_TYPE + " STRING,"
                    + KEY_AUDIBLE_TYPE_ID + " INTEGER,"
                    + KEY_AUDIBLE_SMART_LINK + " STRING,"
                    + KEY_AUDIBLE_SEASON + " INTEGER,"
                    + KEY_AUDIBLE_EPISODE + " INTEGER,"
                    + KEY_AUDIBLE_ORDER + " INTEGER,"
                    + KEY_AUDIBLE_SHOW + " STRING,"
                    + KEY_AUDIBLE_HANDLE + " STRING,"
                    + KEY_AUDIBLE_STATION_CODE + " STRING,"
                    + KEY_TIMESTAMP + " INTEGER,"
                    + KEY_AUDIBLE_WIDE_IMAGE_URL + " STRING" + ")";
            db.execSQL(CREATE_CONTINUE_LISTENING_TABLE);

            String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE " + TABLE_SUBSCRIPTION + "("
                    + KEY_SHOW_ID + " INTEGER PRIMARY KEY,"
                    + KEY_TIMESTAMP + " INTEGER" + ")";
            db.execSQL(CREATE_SUBSCRIPTION_TABLE);

        } else if (oldVersion == DATABASE_VERSION_1_2) {
            // A version-5 database already had both audible tables and only needs the subscription
            // table.
            String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE " + TABLE_SUBSCRIPTION + "("
                    + KEY_SHOW_ID + " INTEGER PRIMARY KEY,"
                    + KEY_TIMESTAMP + " INTEGER" + ")";
            db.execSQL(CREATE_SUBSCRIPTION_TABLE);

        } else if (oldVersion == DATABASE_VERSION_1_2) {
            String CREATE_SUBSCRIPTION_TABLE = "CREATE TABLE " + TABLE_SUBSCRIPTION + "("
                    + KEY_SHOW_ID + " INTEGER PRIMARY KEY,"
                    + KEY_TIMESTAMP + " INTEGER" + ")";
            db.execSQL(CREATE_SUBSCRIPTION_TABLE);

        } else if (oldVersion == DATABASE_VERSION_1_3) {
            // DEFAULT 0 marks every existing continue_listening row as not premium-only, which
            // populateAudible reads as false.
            db.execSQL("ALTER TABLE " + TABLE_CONTINUE_LISTENING + " ADD COLUMN " + KEY_AUDIBLE_PREMIUM + " INTEGER DEFAULT 0");

        } else {
            // Any other old version loses listen_later and then runs onCreate for all three
            // tables.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTEN_LATER);
            onCreate(db);

        }
    }

    /**
     * Opens only once. getWritableDatabase may run onCreate or onUpgrade first. A failure is
     * printed and leaves db null, so a later call tries again.
     */
    public void openDb() {
        if (db == null) {
            try {
                db = getWritableDatabase();
            } catch (Exception ex) {
                ex.getMessage();
                ex.printStackTrace();
            }
            Objects.toString(db);
        }
    }

    /**
     * Setting db back to null lets a later openDb open the database again.
     */
    public void closeDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Returns true when the table holds at least one row, and treats an empty result as no rows.
     * The table name is spliced into the SQL text, so it must name an existing table; any failure
     * is logged and reported as false.
     */
    public boolean containsAudibles(String table) {
        AppLog.debug("containsAudibles()");
        boolean empty = true;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
            if (cursor != null && cursor.moveToFirst()) {
                empty = cursor.getInt(0) == 0;
            } else {
                empty = true;
            }
            cursor.close();
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
            if (cursor != null) cursor.close();
            return false;
        }
        return !empty;
    }

    /**
     * Counts every row, expired ones included, so the result can be larger than
     * getAudibles(table).size(). Any failure goes to the caller.
     */
    public int countAudibles(String table) {
        AppLog.debug("countAudibles()");
        return (int) DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * Reads all rows newest first and keeps only items whose isExpired() returns false. If
     * something fails partway, the items read so far are returned.
     */
    public ArrayList<AudibleOnDemandItem> getAudibles(String table) {
        AppLog.debug("getAudibles()");
        ArrayList<AudibleOnDemandItem> audibles = new ArrayList<AudibleOnDemandItem>();
        String selectQuery = "SELECT  * FROM " + table + " ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            // moveToFirst returns false on an empty table, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    AudibleOnDemandItem audible = new AudibleOnDemandItem();
                    populateAudible(audible, cursor);
                    if (!audible.isExpired()) audibles.add(audible);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
        }
        if (cursor != null) cursor.close();

        return audibles;
    }

    /**
     * LIMIT is applied before the expiry filter, so fewer than limit items can come back. With a
     * limit of 5 and two expired rows among the five newest, three items are returned.
     */
    public ArrayList<AudibleOnDemandItem> getAudibles(String table, int limit) {
        AppLog.debug("getAudibles()");
        ArrayList<AudibleOnDemandItem> audibles = new ArrayList<AudibleOnDemandItem>();
        String selectQuery = "SELECT  * FROM " + table + " ORDER BY " + KEY_TIMESTAMP + " DESC LIMIT " + limit;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    AudibleOnDemandItem audible = new AudibleOnDemandItem();
                    populateAudible(audible, cursor);
                    if (!audible.isExpired()) audibles.add(audible);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
        }
        if (cursor != null) cursor.close();

        return audibles;
    }

    /**
     * Looks up one row by its primary key, with id bound as a query argument. Returns null when no
     * row matches or the query fails.
     */
    public AudibleOnDemandItem getAudible(String id, String table) {
        AudibleOnDemandItem audible = null;

        Cursor cursor = null;
        try {
            cursor = db.query(table, null, KEY_AUDIBLE_ID + " = ?", new String[]{id}, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                audible = new AudibleOnDemandItem();
                populateAudible(audible, cursor);
                // The cursor is closed here because this path returns early and skips the close
                // further down.
                cursor.close();
                return audible;
            }
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
        }
        if (cursor != null) cursor.close();

        return null;
    }

    /**
     * Uses the same id lookup as getAudible but only checks whether a row matches. Any error gives
     * false.
     */
    public boolean containsAudible(String id, String table) {
        AppLog.debug("containsAudible(" + id + ")");
        boolean contains = false;
        Cursor cursor = null;
        try {
            cursor = db.query(table, null, KEY_AUDIBLE_ID + " = ?", new String[]{id}, null, null, null, null);
            contains = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
            if (cursor != null) cursor.close();
            return false;
        }
        return contains;
    }

    /**
     * Insert-or-replace on the id key: saving an id that already exists overwrites the whole row
     * and refreshes its timestamp, which moves it to the front of getAudibles. audible must not be
     * null, because both log lines use it outside the try block.
     */
    public void addAudible(AudibleOnDemandItem audible, String table) {
        AppLog.debug(new StringBuilder("addAudible(").append(audible.id).append(")").toString());
        AppLog.debug("audible: " + audible.toString());
        try {
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put(KEY_AUDIBLE_ID, audible.id);
            values.put(KEY_AUDIBLE_TITLE, audible.title);
            values.put(KEY_AUDIBLE_DESCRIPTION, audible.description);
            values.put(KEY_AUDIBLE_HQ_URL, audible.hqUrl);
            values.put(KEY_AUDIBLE_LQ_URL, audible.lqUrl);
            values.put(KEY_AUDIBLE_IMAGE_URL, audible.imageUrl);
            values.put(KEY_AUDIBLE_MIME_TYPE, audible.mimeType);
            values.put(KEY_AUDIBLE_EXPIRY, audible.expiry);
            values.put(KEY_AUDIBLE_PUBLISHED_AT, audible.publishedAt);
            values.put(KEY_AUDIBLE_DURATION, audible.duration);
            values.put(KEY_AUDIBLE_TYPE, audible.type);
            values.put(KEY_AUDIBLE_TYPE_ID, audible.typeId);
            values.put(KEY_AUDIBLE_SMART_LINK, audible.smartLink);
            values.put(KEY_AUDIBLE_SEASON, audible.season);
            values.put(KEY_AUDIBLE_EPISODE, audible.episode);
            values.put(KEY_AUDIBLE_ORDER, audible.order);
            values.put(KEY_AUDIBLE_SHOW, audible.show);
            values.put(KEY_AUDIBLE_HANDLE, audible.handle);
            values.put(KEY_AUDIBLE_STATION_CODE, audible.stationCode);
            // The time of saving, not the publish time, is what orders the lists.
            values.put(KEY_TIMESTAMP, new Date().getTime());
            values.put(KEY_AUDIBLE_WIDE_IMAGE_URL, audible.wideImageUrl);
            // Stored as 1 or 0; populateAudible treats only 1 as premium-only.
            values.put(KEY_AUDIBLE_PREMIUM,audible.isPremiumOnly ? 1 : 0);

            // CONFLICT_REPLACE removes the existing row with the same id before inserting the new
            // one.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
        }
    }

    /**
     * Removes the row with that id; an id that isn't stored deletes nothing, and errors are only
     * logged.
     */
    public void deleteAudible(String id, String table) {
        AppLog.debug("deleteAudible(" + id + ")");
        try {
            db.delete(table, KEY_AUDIBLE_ID + " = ?", new String[]{id});
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
        }
    }

    /**
     * Drops all three tables and recreates them empty, which erases saved items and subscriptions.
     * It has no try block, so any failure goes to the caller.
     */
    public void reset() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LISTEN_LATER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTINUE_LISTENING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTION);
        onCreate(db);
    }

    /**
     * Returns the subscribed show ids, most recently added first. If something fails partway, the
     * ids read so far are returned.
     */
    public ArrayList<Integer> getShowSubscriptions() {
        AppLog.debug("getShowSubscriptions()");
        ArrayList<Integer> showSubscriptions = new ArrayList<Integer>();
        String selectQuery = "SELECT * FROM " + TABLE_SUBSCRIPTION + " ORDER BY " + KEY_TIMESTAMP + " DESC";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is show_id in the subscription table layout that onCreate builds.
                    int showId = cursor.getInt(0);
                    showSubscriptions.add(showId);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
        }
        if (cursor != null) cursor.close();

        return showSubscriptions;
    }

    /**
     * The show id is bound as its decimal string. Any error gives false.
     */
    public boolean hasShowSubscription(int showId) {
        AppLog.debug("hasShowSubscription(" + showId + ")");
        boolean contains = false;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SUBSCRIPTION, null, KEY_SHOW_ID + " = ?",
                    new String[]{String.valueOf(showId)}, null, null, null, null);
            contains = cursor.getCount() > 0;
            cursor.close();
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
            if (cursor != null) cursor.close();
            return false;
        }
        return contains;
    }

    /**
     * Replace on the show_id key, so subscribing to a show again only refreshes its timestamp and
     * moves it to the front of getShowSubscriptions.
     */
    public void addShowSubscription(int showId) {
        AppLog.debug("addShowSubscription(" + showId + ")");
        AppLog.debug("showId: " + showId);
        try {
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            values.put(KEY_SHOW_ID, showId);
            values.put(KEY_TIMESTAMP, new Date().getTime());

            db.insertWithOnConflict(TABLE_SUBSCRIPTION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
        }
    }

    /**
     * Removing a show that isn't subscribed changes nothing, and errors are only logged.
     */
    public void removeShowSubscription(int showId) {
        AppLog.debug("removeShowSubscription(" + showId + ")");
        try {
            db.delete(TABLE_SUBSCRIPTION, KEY_SHOW_ID + " = ?", new String[]{String.valueOf(showId)});
        } catch (Exception ex) {
            AppLog.error(ex, new StringBuilder("Exception: "));
        }
    }

    /**
     * Fills the item from one row by column position, so it relies on the cursor listing columns
     * in the CREATE order, as both SELECT * and a null column list do.
     */
    private void populateAudible(AudibleOnDemandItem audible, Cursor cursor) {

        audible.id = cursor.getString(0);
        audible.title = cursor.getString(1);
        audible.description = cursor.getString(2);
        audible.hqUrl = cursor.getString(3);
        audible.lqUrl = cursor.getString(4);
        audible.imageUrl = cursor.getString(5);
        audible.mimeType = cursor.getString(6);
        audible.expiry = cursor.getString(7);
        audible.publishedAt = cursor.getString(8);
        audible.duration = cursor.getInt(9);
        audible.type = cursor.getString(10);
        audible.typeId = cursor.getInt(11);
        audible.smartLink = cursor.getString(12);
        audible.season = cursor.getInt(13);
        audible.episode = cursor.getInt(14);
        audible.order = cursor.getInt(15);
        audible.show = cursor.getString(16);
        audible.handle = cursor.getString(17);
        audible.stationCode = cursor.getString(18);
        // timestamp = 19
        cursor.getInt(19);
        audible.wideImageUrl = cursor.getString(20);
        audible.isPremiumOnly = cursor.getInt(21) == 1;

        // Copies title, description and image URL into a string map for Chromecast display.
        audible.chromecastCustomMetadata = new HashMap<>();
        audible.chromecastCustomMetadata.put("title", audible.title);
        audible.chromecastCustomMetadata.put("subtitle", audible.description);
        audible.chromecastCustomMetadata.put("images", audible.imageUrl);

        // Podcasts send only mediaType and mediaId; every other type also sends the publish date,
        // the duration as a string and the station code. A null type throws inside the try, and
        // the empty catch then leaves chromecastCustomData as an empty object.
        try {
            audible.chromecastCustomData = new JSONObject();
            if (audible.type.equals("podcast")){
                audible.chromecastCustomData.put("mediaType", "podcast");
            } else {
                audible.chromecastCustomData.put("mediaType", "listenagain");
                audible.chromecastCustomData.put("publishDate", audible.publishedAt);
                audible.chromecastCustomData.put("duration", String.valueOf(audible.duration));
                audible.chromecastCustomData.put("stationCode", audible.stationCode);
            }
            // typeId is sent as mediaId for both kinds of item.
            audible.chromecastCustomData.put("mediaId", audible.typeId);

        } catch (Exception exception) {
        }

    }
}
