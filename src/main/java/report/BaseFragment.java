package report;

import android.content.Context;

import api.ApiClient;

import app.analytics.AnalyticsCountsHelper;
import app.analytics.ApiErrorStore;
import app.analytics.util.DateUtils;
import app.analytics.util.SystemStatsBuilder;
import app.data.ClusterLoader;

import com.google.gson.Gson;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestAnalytics;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.AnalyticsModel;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.ConsumptionStats;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.CoreAlgo;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.FrequentLocationHistogram;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.FwOps;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.OpportunityStats;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import counts.DayCounts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/**
 * The daily report: the day's counts and server errors, and the device and user stats, posted to
 * the SDK's analytics.
 */
public final class BaseFragment {
    public final Context context;
    public final ClusterLoader loader;

    public BaseFragment(final Context context, final ClusterLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    /** Builds and posts the report; returns whether the server took it. */
    public boolean execute() {
        try {
            final ApiClient client = ApiClient.forLoader(loader);
            final FrameworkData frameworkData = client.session();
            if (frameworkData == null) {
                return false;
            }
            final long now = System.currentTimeMillis();
            final DayCounts counts = new AnalyticsCountsHelper(context).getDayCounts(DateUtils.getDayOfYear(now));
            final List<APIError> errors = new ArrayList<>();
            final Gson gson = new Gson();
            for (final String error : new ApiErrorStore(context).getErrors(DateUtils.getDayOfYear(now))) {
                errors.add(gson.fromJson(error, APIError.class));
            }
            final AnalyticsModel report = new AnalyticsModel(new FrequentLocationHistogram(), Collections.emptyList(),
                    new FwOps(counts.configCount, counts.poiCount, counts.authCount, errors),
                    SystemStatsBuilder.buildOperativeSystemStats(context, loader), DateUtils.formatIsoDate(now),
                    DateUtils.formatIsoDate(loader.getRunTimestamp()), Collections.<ConsumptionStats>emptyList(), new CoreAlgo(),
                    new OpportunityStats());
            final Response<Object> response = client.service.sendFrameworkAnalytics(frameworkData.getAuthenticationToken(),
                    new RequestAnalytics(frameworkData.getClientId(), frameworkData.getFrameworkId(), report)).execute();
            if (!response.isSuccessful()) {
                loader.handleFailedResponse();
            }
            return response.isSuccessful();
        } catch (final Exception e) {
            return false;
        }
    }
}
