/* Stand-in for the IAB Open Measurement SDK (OMID, com.iab.omid.library), which is not served here. */
package com.iab.omid.library.standin;

import android.content.Context;

/** The SDK's entry point: it is activated once with the application's context before any session. */
public final class Omid {
    private static Context context;

    private Omid() {
    }

    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        Omid.context = context.getApplicationContext();
    }

    public static boolean isActive() {
        return context != null;
    }
}
