package app.consumption;

import api.ApiClient;

import app.analytics.util.SystemStatsBuilder;
import app.upload.UploadCallback;

import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import java.util.List;

/**
 * Posts one kind of collected data to the service layer ("core" / name); the callback hears
 * whether the server took it.
 */
public final class ServiceLayerUpload {

    /** Returns false, posting nothing, when there is no data or no session. */
    public static boolean post(final ConsumptionCollector collector, final String name, final List<?> data, final UploadCallback callback) {
        final FrameworkData frameworkData = collector.frameworkData;
        if (data == null || data.isEmpty() || frameworkData == null || frameworkData.getAuthenticationToken() == null) {
            return false;
        }
        final RequestServiceLayer request = new RequestServiceLayer(frameworkData.getClientId(), frameworkData.getFrameworkId(),
                SystemStatsBuilder.getAppName(collector.appContext), SystemStatsBuilder.getFrameworkVersion(collector.appContext),
                collector.clusterLoader.getMajorVersion(), collector.clusterLoader.getMinorVersion(), collector.appContext.getPackageName());
        request.setData_list(data);
        ApiClient.forLoader(collector.clusterLoader).service
                .post2ServiceLayer(frameworkData.getAuthenticationToken(), request, "core", name)
                .enqueue(new ConsumptionResponseHandler(collector, callback));
        return true;
    }
}
