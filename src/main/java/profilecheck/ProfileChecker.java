package profilecheck;

import android.content.Context;

import app.data.ClusterLoader;

import profile.ProfileStore;

/**
 * Checks the user's profile: age, gender, socio-economic code and where they live.
 */
public final class ProfileChecker {
    /** Sources of the district, best first. */
    private static final String[] DISTRICT_KEYS = {"USER_META_DISTRICT", "HOME_HAUNT_USER_DISTRICT",
            "CLUSTER_USER_DISTRICT", "LOCATION_USER_DISTRICT"};

    public final ProfileStore profileStore;
    public final Context context;

    public ProfileChecker(final Context context, final ClusterLoader store) {
        this.context = context;
        this.profileStore = new ProfileStore(store);
    }

    /** The district the user lives in, from the best source that has one, or "unknown". */
    public String getDistrict() {
        for (final String key : DISTRICT_KEYS) {
            final String district = profileStore.store.prefs.getString(key, "unknown");
            if (district != null && !district.isEmpty() && !"unknown".equals(district)) {
                return district;
            }
        }
        return "unknown";
    }
}
