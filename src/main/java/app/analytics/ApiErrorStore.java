package app.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The errors of the SDK's calls to its server (JSON of APIError), by day of year, reported with
 * the day's analytics.
 */
public final class ApiErrorStore extends EncryptedRowStore {

    public ApiErrorStore(final Context context) {
        super(context, "api_error.db", "api_error_table");
    }

    public void save(final int dayOfYear, final String errorJson) {
        final long now = System.currentTimeMillis();
        putRows(Collections.singletonList(errorJson), new RowKey() {
            @Override
            public String key(final Object item) {
                // The day first, then the moment, so that no error of the day replaces another.
                return dayOfYear + ":" + System.nanoTime();
            }

            @Override
            public long timestamp(final Object item) {
                return now;
            }
        }, false);
        deleteRows("timestamp < ?", new String[]{Long.toString(now - 400L * 24 * 3600 * 1000)});
    }

    public ArrayList<String> getErrors(final int dayOfYear) {
        return getRows(String.class, "row_key LIKE ?", new String[]{dayOfYear + ":%"}, null);
    }
}
