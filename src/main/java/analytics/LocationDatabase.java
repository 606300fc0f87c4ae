package analytics;

import android.content.Context;

import app.analytics.EncryptedRowStore;

import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Every location fix the SDK received. New fixes wait (unprocessed) for the location processing;
 * all fixes stay for the clustering window.
 */
public final class LocationDatabase extends EncryptedRowStore {

    static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            return ((ContainerLocation) item).getLocationId();
        }

        @Override
        public long timestamp(final Object item) {
            return ((ContainerLocation) item).getTime();
        }
    };

    public LocationDatabase(final Context context) {
        super(context, "location_cvc.db", "location_table");
    }

    /** Stores new fixes, waiting for processing. */
    public void insertLocations(final List<ContainerLocation> locations) {
        putRows(locations, KEY, false);
    }

    /** Stores fixes that are already processed (kept for the clustering window only). */
    public void keepLocations(final List<ContainerLocation> locations) {
        putRows(locations, KEY, true);
    }

    /** The fixes not processed yet, oldest first; reading them marks them processed. */
    public ArrayList<ContainerLocation> getLocations() {
        final ArrayList<ContainerLocation> locations = getRows(ContainerLocation.class, "sl_sent = ?", new String[]{"0"}, null);
        putRows(locations, KEY, true);
        return locations;
    }

    /** At most max fixes taken at or after since, oldest first. */
    public ArrayList<ContainerLocation> getLocationsSince(final long since, final int max) {
        return getRows(ContainerLocation.class, "timestamp >= ?", new String[]{Long.toString(since)}, Integer.toString(max));
    }
}
