package app.analytics;

import android.content.Context;

import analytics.SessionStore;

import com.norrilor.serendipity.internal.application.model.ContainerSession;

import java.util.List;

/**
 * Marks a posted list of sessions as sent (or keeps it for the next upload), in the session table.
 */
public final class ListDbHelper {
    public final Context context;

    public ListDbHelper(final Context context) {
        this.context = context;
    }

    public void save(final List<ContainerSession> sessions, final boolean sent) {
        new SessionStore(context).save(sessions, sent);
    }
}
