package app.analytics;

import android.content.Context;

import com.norrilor.serendipity.internal.journey.Journey;

import java.util.ArrayList;
import java.util.List;

/**
 * The journeys built from the user's visited places, kept for the upload.
 */
public final class JourneyDatabase extends EncryptedRowStore {

    private static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            final Journey journey = (Journey) item;
            return journey.getStartTime() + "/" + journey.getEndTime();
        }

        @Override
        public long timestamp(final Object item) {
            return System.currentTimeMillis();
        }
    };

    public JourneyDatabase(final Context context) {
        super(context, "journey_cvc.db", "journey_table");
    }

    public void save(final List<Journey> journeys, final boolean sent) {
        putRows(journeys, KEY, sent);
    }

    public ArrayList<Journey> getUnsent() {
        return getRows(Journey.class, "sl_sent = ?", new String[]{"0"}, null);
    }
}
