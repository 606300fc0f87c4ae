package core;

import android.content.Context;

import api.ApiClient;

import app.analytics.util.SystemStatsBuilder;
import app.data.ClusterLoader;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestRegistration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseRegistration;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import retrofit2.Response;

/**
 * First launch: keeps the client's configuration, registers this install with the SDK's server,
 * opens a session, marks the store initialised and runs the start-up. A launch whose registration
 * fails leaves the store uninitialised, so the next launch tries again.
 */
public final class InitialiseJob implements Runnable {
    public final ClusterLoader store;
    public final Context context;
    public final ClientConfiguration configuration;

    public InitialiseJob(final ClusterLoader store, final Context context, final ClientConfiguration configuration) {
        this.store = store;
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    public void run() {
        store.setClientApi(configuration.getClientApi());
        store.saveFrameworkData(new FrameworkData(configuration));
        try {
            final ApiClient client = ApiClient.forLoader(store);
            final Response<ResponseRegistration> response = client.service.register(new RequestRegistration(
                    configuration.getClientId(), configuration.getClientSecret(), SystemStatsBuilder.getAppName(context),
                    context.getPackageName(), SystemStatsBuilder.getFrameworkVersion(context))).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            final FrameworkData frameworkData = store.getFrameworkData();
            frameworkData.setFrameworkId(response.body().getFrameworkID());
            frameworkData.setPassword(response.body().getFrameworkPassword());
            store.saveFrameworkData(frameworkData);
            if (client.session() == null) {
                return;
            }
        } catch (final Exception e) {
            return;
        }
        store.setInitialised(true);
        new StartupJob(context, 1, store).run();
    }
}
