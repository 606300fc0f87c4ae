package com.renvolia.bauernielsen;

import android.content.Context;

import com.nielsen.app.sdk.AppSdk;

/**
 * Holds the app's audience-measurement SDK. The SDK is set up only where the app configures
 * measurement; until then sdk stays null and the settings' opt-out link does nothing.
 */
public final class NielsenTracker {

    private static NielsenTracker instance;

    public AppSdk sdk;

    public static synchronized NielsenTracker getInstance(Context context) {
        if (instance == null) {
            instance = new NielsenTracker();
        }
        return instance;
    }
}
