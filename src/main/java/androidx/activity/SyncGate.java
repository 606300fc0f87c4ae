package androidx.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.data.ClusterLoader;

import core.SyncJob;

/**
 * The SDK's network gate and follow-up upload (placed here by the build that shrank it; not part of
 * AndroidX).
 */
public final class SyncGate {

    /** Whether the SDK may talk to its server now: consented, initialised and online. */
    public static boolean canSync(final Context context, final ClusterLoader loader) {
        if (!loader.isConsentGranted() || !loader.isInitialised()) {
            return false;
        }
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    /** Uploads what was collected, when the gate allows it. */
    public static void syncIfAllowed(final Context context, final ClusterLoader loader) {
        if (canSync(context, loader)) {
            new Thread(new SyncJob(context, 2, loader)).start();
        }
    }
}
