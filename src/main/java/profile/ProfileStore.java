package profile;

import app.data.ClusterLoader;

import org.json.JSONObject;

/**
 * What is known of the user: the age range the app gave, and the socio-economic (ACORN) code,
 * taken from the best source that has one.
 */
public final class ProfileStore {
    /** Sources of the ACORN code, best first. */
    private static final String[] ACORN_KEYS = {"USER_META_ACORN_CODE", "HOME_HAUNT_USER_ACORN_CODE",
            "CLUSTER_USER_ACORN_CODE", "LOCATION_USER_ACORN_CODE", "IP_USER_ACORN_CODE"};

    public final ClusterLoader store;

    public ProfileStore(final ClusterLoader store) {
        this.store = store;
    }

    /** The age range in the app's metadata, or "-1" when unknown. */
    public String getAgeRange() {
        final JSONObject profile = store.getProfileJson();
        final String range = profile.optString("age_range", "");
        return range.isEmpty() ? "-1" : range;
    }

    /** The ACORN code, or -1 when unknown. */
    public int getAcornCode() {
        for (final String key : ACORN_KEYS) {
            final int code = store.prefs.getInt(key, -1);
            if (code != -1) {
                return code;
            }
        }
        return -1;
    }
}
