package startup;

import android.content.Context;

import app.data.ClusterLoader;

/**
 * Makes sure the SDK's store exists (its install time is kept from the first use) before the
 * app's sessions are recorded.
 */
public final class AnalyticsInitializer {
    public final ClusterLoader store;

    public AnalyticsInitializer(final Context context) {
        this.store = new ClusterLoader(context);
    }
}
