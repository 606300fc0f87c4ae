package com.renvolia.framework.controller;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * Registered while the app is in the foreground: when the system reports that the app's UI is
 * hidden, the app is treated as having gone to the background.
 */
public final class AppComponentCallbacks implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && MainApplication.instance != null) {
            MainApplication.instance.onAppVisibilityChanged(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
