package androidx.appcompat.widget;

import android.content.Context;
import android.util.Pair;

import api.ApiClient;

import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseSocioeconomic;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * Fetches the socio-economic classification of geotiles from the SDK's server (placed here by
 * the build that shrank it; not part of AppCompat).
 */
public final class SocioeconomicFetcher {

    /** (whether the call succeeded, the classification or null). */
    public static Pair<Boolean, ResponseSocioeconomic> fetch(final Context context, final ClusterLoader loader, final ArrayList<String> tiles) {
        try {
            final ApiClient client = ApiClient.forLoader(loader);
            final FrameworkData frameworkData = client.session();
            if (frameworkData == null) {
                return new Pair<>(false, null);
            }
            final Response<ResponseSocioeconomic> response = client.service.getSocioeconomicCodes(frameworkData.getAuthenticationToken(),
                    frameworkData.getClientId(), loader.preferences.getInt("SEI_VERSION", 1),
                    loader.preferences.getString("SEI_CLASSIFICATION", "acorn"), tiles).execute();
            if (!response.isSuccessful()) {
                loader.handleFailedResponse();
                return new Pair<>(false, null);
            }
            return new Pair<>(true, response.body());
        } catch (final Exception e) {
            return new Pair<>(false, null);
        }
    }
}
