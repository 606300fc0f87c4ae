package api;

import app.data.ClusterLoader;

import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseAuthentication;
import com.norrilor.serendipity.internal.servicelayer.retrofit.webapi.WebAPIService;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's server: the Retrofit service on the API the client configured, with the store it
 * reads its session from.
 */
public final class ApiClient {
    public final WebAPIService service;
    public final ClusterLoader config;

    private ApiClient(final ClusterLoader config) {
        this.config = config;
        String api = config.getClientApi();
        if (api == null && config.getClientConfig() != null) {
            api = config.getClientConfig().getClientApi();
        }
        if (api == null) {
            throw new IllegalStateException("Serendipity has no API configured");
        }
        if (!api.endsWith("/")) {
            api = api + "/";
        }
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        this.service = new Retrofit.Builder()
                .baseUrl(api)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WebAPIService.class);
    }

    public static ApiClient forLoader(final ClusterLoader loader) {
        return new ApiClient(loader);
    }

    /**
     * The registration with a session token, authenticating first when the store has none.
     * Returns null when the install is not registered or the server refuses.
     */
    public FrameworkData session() throws IOException {
        final FrameworkData frameworkData = config.getFrameworkData();
        if (frameworkData == null || frameworkData.getFrameworkId() == null) {
            return null;
        }
        if (frameworkData.getAuthenticationToken() == null) {
            final ClientConfiguration client = frameworkData.getClientConfiguration();
            final Response<ResponseAuthentication> response = service.auth(new RequestAuthentication(client.getClientId(),
                    client.getClientSecret(), frameworkData.getFrameworkId(), frameworkData.getPassword())).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            frameworkData.setAuthenticationToken(response.body().getAuthenticationToken());
            frameworkData.setExpiresIn(response.body().getExpiresIn());
            config.saveFrameworkData(frameworkData);
        }
        return frameworkData;
    }

    /** 1 when the user consented to the SDK, else 0. */
    public int getUserStatus() {
        return config.isConsentGranted() ? 1 : 0;
    }

    /** The district the user lives in, as last looked up, or "undefined". */
    public String getRegion() {
        return config.preferences.getString("USER_META_DISTRICT", "undefined");
    }
}
