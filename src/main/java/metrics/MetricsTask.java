package metrics;

import android.content.Context;

import analytics.SessionStore;

import api.ApiClient;

import app.analytics.DatabaseLocks;
import app.analytics.ListDbHelper;
import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.application.model.ContainerSession;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestSessions;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * Posts the app sessions recorded between two runs of the daily sync; the posted sessions are
 * marked sent.
 */
public final class MetricsTask implements Callable<Boolean> {
    public final Context context;
    public final ClusterLoader loader;
    public final long from;
    public final long to;

    public MetricsTask(final Context context, final ClusterLoader loader, final long from, final long to) {
        this.context = context;
        this.loader = loader;
        this.from = from;
        this.to = to;
    }

    @Override
    public Boolean call() throws Exception {
        final ArrayList<ContainerSession> sessions = new ArrayList<>();
        synchronized (DatabaseLocks.sessionLock) {
            for (final ContainerSession session : new SessionStore(context).getUnsent()) {
                if (session.getTimestamp() <= to) {
                    sessions.add(session);
                }
            }
        }
        if (sessions.isEmpty()) {
            return true;
        }
        final ApiClient client = ApiClient.forLoader(loader);
        final FrameworkData frameworkData = client.session();
        if (frameworkData == null) {
            return false;
        }
        final Response<Object> response = client.service.sendSessions(frameworkData.getAuthenticationToken(),
                new RequestSessions(frameworkData.getClientId(), frameworkData.getFrameworkId(), sessions)).execute();
        synchronized (DatabaseLocks.sessionLock) {
            new ListDbHelper(context).save(sessions, response.isSuccessful());
        }
        return response.isSuccessful();
    }
}
