package consent;

import android.content.Context;

import app.data.ClusterLoader;

/**
 * Whether the user gave the SDK consent.
 */
public final class ConsentChecker {
    public final Context context;
    public final ClusterLoader loader;

    public ConsentChecker(final Context context, final ClusterLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    public boolean isGranted() {
        return loader.isConsentGranted();
    }
}
