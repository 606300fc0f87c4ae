/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.Collections;

public final class MobileAds {
    private static InitializationStatus status;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /** Initialises once; the listener is told on the main thread. */
    public static synchronized void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (status == null) {
            status = new InitializationStatus(Collections.singletonMap(MobileAds.class.getName(),
                    new AdapterStatus(AdapterStatus.State.READY, "No ad server here: every ad request answers no fill.", 0)));
        }
        if (listener != null) {
            final InitializationStatus done = status;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitializationComplete(done);
                }
            });
        }
    }

    public static synchronized InitializationStatus getInitializationStatus() {
        return status;
    }
}
