package com.norrilor.serendipity;

import android.content.SharedPreferences;
import android.os.Looper;

import app.data.ClusterLoader;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

import prefs.SecurePreferences;

import standin.NorrilorApi;
import standin.StandInServer;

/** What the SDK's tests share: the stand-in server and waiting for the SDK's threads. */
final class SerendipityTestSupport {
    static final String API = "https://" + NorrilorApi.HOST;

    private SerendipityTestSupport() {
    }

    static void startServer() throws Exception {
        NorrilorApi.install();
        StandInServer.start();
    }

    /** Starts the SDK (first launch) and waits until it is initialised, with the user's consent. */
    static ClusterLoader initialise(final android.app.Application app) throws Exception {
        final ClusterLoader store = new ClusterLoader(app);
        com.norrilor.serendipity.api.Serendipity.with(app,
                new com.norrilor.serendipity.api.initialise.ClientConfiguration("client-1", "secret-1", API));
        await(store::isInitialised);
        new com.norrilor.serendipity.api.Serendipity(app).consentsGranted(true);
        return store;
    }

    /** Whether the stand-in server took a service-layer post to the path whose body mentions the text. */
    static boolean posted(final String path, final String text) {
        synchronized (NorrilorApi.received()) {
            for (final org.json.JSONObject post : NorrilorApi.received()) {
                if (post.optString("path").equals(path) && post.toString().contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits (up to 20 s) for the condition, running the main looper meanwhile (Retrofit answers there). */
    static void await(final Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; requests: " + StandInServer.requests().stream().map(r -> r.getPath()).collect(java.util.stream.Collectors.toList()));
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Writes a value as the SDK's own writers do. */
    static void put(final ClusterLoader store, final String key, final String value) {
        final SecurePreferences preferences = store.preferences;
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SecurePreferences.encodeKey(key), SecurePreferences.encodeValue(preferences, value));
        editor.commit();
    }
}
