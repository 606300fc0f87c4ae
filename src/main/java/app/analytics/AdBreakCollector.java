package app.analytics;

import android.content.Context;

import com.norrilor.serendipity.internal.application.model.ContainerState;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tracked states (driving, car connection) queued for the list upload, with their sent
 * flag.
 */
public final class AdBreakCollector extends EncryptedRowStore {

    public AdBreakCollector(final Context context) {
        super(context, "norrilor_state.db", "state_table");
    }

    private static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            return ((ContainerState) item).getStateId();
        }

        @Override
        public long timestamp(final Object item) {
            return ((ContainerState) item).getTimestamp();
        }
    };

    /** New states, not sent yet. */
    public void insertStates(final List<ContainerState> states) {
        putRows(states, KEY, false);
    }

    public void save(final List<ContainerState> states, final boolean sent) {
        putRows(states, KEY, sent);
    }

    public ArrayList<ContainerState> getUnsent() {
        return getRows(ContainerState.class, "sl_sent = ?", new String[]{"0"}, null);
    }
}
