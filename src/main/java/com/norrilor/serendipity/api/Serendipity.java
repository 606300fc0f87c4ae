/*
 * Entry point for a consent-gated SDK whose state lives in a ClusterLoader store and in encoded
 * preferences. with() loads the SQLCipher libraries, then starts either a first-time initialise
 * job or a startup job. Each instance method builds a fresh ClusterLoader and hands network or
 * storage work to new background threads. Consent and initialisation flags in the store decide
 * whether ad metadata, syncs, metadata updates and token sends happen at all.
 */
package com.norrilor.serendipity.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.api.userdata.UserDataListener;

import app.analytics.util.StringChecks;
import app.analytics.util.TimeConstants;

import core.ConsumptionJob;
import core.InitialiseJob;
import core.MessageJob;
import core.SerendipityHelper;
import core.StartupJob;
import core.SyncJob;

import driving.DrivingStatusJob;

import eligibility.AdEligibilityCheck;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.SecurePreferences;

import com.google.gson.reflect.TypeToken;
import app.data.ClusterLoader;

import vehicle.CarConnectionDetector;

import work.TokenTask;

public class Serendipity {
    public final Context context;
    public final SerendipityHelper helper;

    /**
     * Stores the application context rather than the one passed in, so this object does not hold
     * on to an activity.
     */
    public Serendipity(Context context) {
        if (context == null) {
            throw new RuntimeException("Serendipity context null");
        }
        this.context = context.getApplicationContext();
        this.helper = new SerendipityHelper();
    }

    public static void with(Context context, ClientConfiguration component) {
        if (context == null) {
            throw new RuntimeException("Serendipity with() context null");
        }
        // The check is against android.app.Application, so any other context, such as an activity,
        // throws.
        if (!(context instanceof Application)) {
            throw new RuntimeException("Serendipity.with() must be called from class extending MultiDexApplication");
        }
        // Client id, secret and API must all be non-empty; otherwise with() returns quietly and
        // starts nothing.
        if (component != null && StringChecks.isNotEmpty(component.getClientId()) && StringChecks.isNotEmpty(component.getClientSecret())
                && StringChecks.isNotEmpty(component.getClientApi())) {
            SQLiteDatabase.loadLibs(context);
            ClusterLoader store = new ClusterLoader(context);
            // A store that is not yet initialised gets the full InitialiseJob; an initialised one
            // only refreshes its client API and runs StartupJob with 0.
            if (!store.isInitialised()) {
                new Thread(new InitialiseJob(store, context, component)).start();
            } else {
                store.setClientApi(component.getClientApi());
                new Thread(new StartupJob(context, 0, store)).start();
            }
        }
    }

    public void consentsGranted(boolean user) {
        SecurePreferences preferences = new SecurePreferences(this.context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Both the key and the boolean's string form are encoded by SecurePreferences before
        // storage.
        editor.putString(SecurePreferences.encodeKey("IS_USER_CONSENT_GRANTED"), SecurePreferences.encodeValue(preferences, Boolean.toString(user)));
        editor.apply();
        // Plain copy of the consent flag for quick reads.
        preferences.context.getSharedPreferences("norrilor_quick_shared_preferences", 0).edit().putBoolean("IS_USER_CONSENT_GRANTED", user)
                .apply();
    }

    /**
     * No-op kept for callers: it reports success with an empty string at once and touches no data;
     * a null listener is ignored.
     */
    @Deprecated
    public void deleteUserData(UserDataListener component) {
        if (component != null) {
            component.onSuccess("");
        }
    }

    @Deprecated
    public void exportUserData(UserDataListener component) {
        if (component != null) {
            component.onSuccess("");
        }
    }

    /**
     * Returns an empty map unless consent is granted and the eligibility check passes. In that
     * case it starts from the stored AD_METADATA JSON, or an empty map if none is stored. It adds
     * "2050"="true" when driving or car connection is flagged, and always adds "9999"="true".
     * Example: stored {"a":"b"}, with no driving and no car, gives {"a":"b","9999":"true"}.
     */
    public Map<String, String> getAdMeta() {
        ClusterLoader store = new ClusterLoader(this.context);
        CarConnectionDetector detector = new CarConnectionDetector(this.context, store);
        Map<String, String> map;
        if (!store.isConsentGranted()) {
            map = new HashMap<>();
        } else if (!new AdEligibilityCheck(this.context, store).isEligible()) {
            map = new HashMap<>();
        } else {
            String string = store.preferences.getString("AD_METADATA", null);
            if (StringChecks.isNotEmpty(string)) {
                map = (Map<String, String>) new Gson().fromJson(string, new TypeToken<Map<String, String>>() {}.getType());
            } else {
                map = new HashMap<>();
            }
            boolean userDriving = store.preferences.getBoolean("USER_DRIVING", false);
            boolean carConnected = CarConnectionDetector.isConnected(this.context);
            // The driving-status job gets the two flags read here and runs on its own thread, so
            // the map is returned without waiting for it.
            new Thread(new DrivingStatusJob(detector, userDriving, carConnected)).start();
            if (userDriving || carConnected) {
                map.put("2050", String.valueOf(true));
            }
            map.put("9999", String.valueOf(true));
        }
        return map;
    }

    /**
     * The consumption job always starts, and a sync job follows only if the store is consented and
     * initialised. Both run on new threads, and this method never calls the listener itself.
     */
    public void notifyConsumption(Consumption consumption, SerendipityListener serendipityListener) {
        ClusterLoader store = new ClusterLoader(this.context);
        new Thread(new ConsumptionJob(store, serendipityListener, this.context, consumption)).start();
        if (store.isConsentGranted() && store.isInitialised()) {
            new Thread(new SyncJob(this.context, 0, store)).start();
        }
    }

    /**
     * A non-empty device token is saved first, whether or not the message is handled. A null or
     * empty map, a missing or empty body, or malformed JSON all return false. When handled, the
     * full data map goes to MessageJob on a new thread.
     */
    public boolean onMessageReceived(Map<String, String> data, String deviceToken) {
        ClusterLoader store = new ClusterLoader(this.context);
        if (StringChecks.isNotEmpty(deviceToken)) {
            store.setCloudToken(deviceToken);
        }
        boolean handled = false;
        // Only push payloads whose JSON body carries a "serendipity" entry are handled here.
        boolean fromSerendipity = false;
        if (data != null && !data.isEmpty() && data.containsKey("pinpoint.jsonBody")) {
            String body = data.get("pinpoint.jsonBody");
            if (StringChecks.isNotEmpty(body)) {
                try {
                    fromSerendipity = new JSONObject(body).has("serendipity");
                } catch (JSONException e) {
                    int logLevel = TimeConstants.LOG_LEVEL;
                    fromSerendipity = false;
                }
            }
        }
        if (fromSerendipity) {
            new Thread(new MessageJob(store, this.context, data)).start();
            handled = true;
        }
        return handled;
    }

    /**
     * Saves any non-empty token. It starts TokenTask only if the store is initialised and
     * CLOUD_TOKEN_SENT is not yet set. The flag is written before the task starts, so later calls,
     * even with a new token, start no further TokenTask.
     */
    public void onNewToken(String component) {
        ClusterLoader store = new ClusterLoader(this.context);
        if (StringChecks.isNotEmpty(component)) {
            store.setCloudToken(component);
            if (store.isInitialised() && !store.preferences.getBoolean("CLOUD_TOKEN_SENT", false)) {
                SecurePreferences preferences = store.preferences;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(SecurePreferences.encodeKey("CLOUD_TOKEN_SENT"), SecurePreferences.encodeValue(preferences, Boolean.toString(true)));
                editor.apply();
                new Thread(new TokenTask(this.context, 1, store)).start();
            }
        }
    }

    /**
     * Same encoded storage as consentsGranted, but without the plain quick-read copy.
     */
    public void setAdPersonalisation(boolean isAdPersonalisationAllowed) {
        SecurePreferences preferences = new SecurePreferences(this.context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SecurePreferences.encodeKey("IS_AD_PERSONALISATION_GRANTED"), SecurePreferences.encodeValue(preferences, Boolean.toString(isAdPersonalisationAllowed)));
        editor.apply();
    }

    /**
     * Does nothing unless the store is initialised and consented; a null or empty object is stored
     * as a new empty JSONObject.
     */
    public void updateMetadata(JSONObject metaData) {
        ClusterLoader store = new ClusterLoader(this.context);
        if (store.isInitialised() && store.isConsentGranted()) {
            store.setMetadata((metaData != null && metaData.length() > 0) ? metaData : new JSONObject());
        }
    }
}
