package app.analytics;

import android.content.Context;

import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations queued for the list upload, with their sent flag.
 */
public final class LocationStore extends EncryptedRowStore {

    public LocationStore(final Context context) {
        super(context, "location_debug.db", "location_upload_table");
    }

    public void save(final List<ContainerLocation> locations, final boolean sent) {
        putRows(locations, new RowKey() {
            @Override
            public String key(final Object item) {
                return ((ContainerLocation) item).getLocationId();
            }

            @Override
            public long timestamp(final Object item) {
                return ((ContainerLocation) item).getTime();
            }
        }, sent);
    }

    public ArrayList<ContainerLocation> getUnsent() {
        return getRows(ContainerLocation.class, "sl_sent = ?", new String[]{"0"}, null);
    }
}
