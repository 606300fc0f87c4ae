package eligibility;

import android.content.Context;

import app.data.ClusterLoader;

/**
 * Whether the SDK's data may be used for ads: the user allowed ad personalisation (allowed unless
 * refused) and the store is initialised.
 */
public final class AdEligibilityCheck {
    public final Context context;
    public final ClusterLoader store;

    public AdEligibilityCheck(final Context context, final ClusterLoader store) {
        this.context = context;
        this.store = store;
    }

    public boolean isEligible() {
        return store.isInitialised() && store.preferences.getBoolean("IS_AD_PERSONALISATION_GRANTED", true);
    }
}
