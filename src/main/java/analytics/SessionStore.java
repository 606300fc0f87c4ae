package analytics;

import android.content.Context;

import app.analytics.EncryptedRowStore;

import com.norrilor.serendipity.internal.application.model.ContainerSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's activity sessions (starts and stops) recorded for the session upload.
 */
public final class SessionStore extends EncryptedRowStore {

    static final RowKey KEY = new RowKey() {
        @Override
        public String key(final Object item) {
            final ContainerSession session = (ContainerSession) item;
            return session.getSessionId() + ":" + session.getTimestamp();
        }

        @Override
        public long timestamp(final Object item) {
            return ((ContainerSession) item).getTimestamp();
        }
    };

    public SessionStore(final Context context) {
        super(context, "norrilor_session.db", "session_table");
    }

    public void save(final ContainerSession session) {
        putRows(Collections.singletonList(session), KEY, false);
    }

    public void save(final List<ContainerSession> sessions, final boolean sent) {
        putRows(sessions, KEY, sent);
    }

    public ArrayList<ContainerSession> getUnsent() {
        return getRows(ContainerSession.class, "sl_sent = ?", new String[]{"0"}, null);
    }
}
