package work;

import android.content.Context;
import android.content.SharedPreferences;

import api.ApiClient;

import app.analytics.util.SystemStatsBuilder;
import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import prefs.SecurePreferences;

import retrofit2.Response;

/**
 * Sends the push token to the SDK's server. A failed upload clears the "sent" flag, so the token
 * is sent again on the next start-up.
 */
public final class TokenTask implements Runnable {
    public final Context context;
    public final int kind;
    public final ClusterLoader store;

    public TokenTask(final Context context, final int kind, final ClusterLoader store) {
        this.context = context;
        this.kind = kind;
        this.store = store;
    }

    @Override
    public void run() {
        boolean sent = false;
        try {
            final ApiClient client = ApiClient.forLoader(store);
            final FrameworkData frameworkData = client.session();
            final String token = store.getCloudToken();
            if (frameworkData != null && token != null) {
                final RequestServiceLayer request = new RequestServiceLayer(frameworkData.getClientId(), frameworkData.getFrameworkId(),
                        SystemStatsBuilder.getAppName(context), SystemStatsBuilder.getFrameworkVersion(context),
                        store.getMajorVersion(), store.getMinorVersion(), context.getPackageName());
                request.setData_token(token);
                final Response<Object> response = client.service.post2ServiceLayer(frameworkData.getAuthenticationToken(), request, "core", "cloud_token").execute();
                sent = response.isSuccessful();
                if (!sent) {
                    store.handleFailedResponse();
                }
            }
        } catch (final Exception ignored) {
        }
        final SecurePreferences preferences = store.preferences;
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SecurePreferences.encodeKey("CLOUD_TOKEN_SENT"), SecurePreferences.encodeValue(preferences, Boolean.toString(sent)));
        editor.apply();
    }
}
