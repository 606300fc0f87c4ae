package app.analytics;

import android.content.Context;

import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The profiles the user was evaluated against, with whether the user belongs to each.
 */
public final class ProfileDatabase extends EncryptedRowStore {

    private static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            return ((ContainerProfile) item).getProfileName();
        }

        @Override
        public long timestamp(final Object item) {
            return ((ContainerProfile) item).getTimestamp();
        }
    };

    public ProfileDatabase(final Context context) {
        super(context, "norrilor_profile.db", "profile_table");
    }

    public void saveProfiles(final List<ContainerProfile> profiles) {
        putRows(profiles, KEY, false);
    }

    public ContainerProfile getProfile(final String name) {
        final ArrayList<ContainerProfile> rows = getRows(ContainerProfile.class, "row_key = ?", new String[]{name}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }
}
