/* Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served here. */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * With no analytics server to send to, events, screens and the user id go to the log.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Logging event: " + name + ", params: " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "Setting screen: " + screenName + ", class: " + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()));
    }

    public void setUserId(String id) {
        Log.i(TAG, "Setting user id: " + id);
    }
}
