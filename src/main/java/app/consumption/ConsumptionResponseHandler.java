package app.consumption;

import android.content.Context;

import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;

import app.analytics.util.DateUtils;
import app.data.ClusterLoader;
import app.upload.UploadCallback;
import com.google.gson.Gson;
import network.ResponseLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes a Retrofit result to the task. A 2xx response calls onSuccess. Any other status, or a
 * transport failure, calls run and records an APIError for the day.
 */
public final class ConsumptionResponseHandler implements Callback<Object> {
    public final UploadCallback task;
    public final ConsumptionCollector owner;

    public ConsumptionResponseHandler(ConsumptionCollector owner2, UploadCallback response) {
        this.owner = owner2;
        this.task = response;
    }

    @Override
    public final void onResponse(Call<Object> request, Response<Object> response) {
        boolean status = response.isSuccessful();
        if (status) {
            int statusCode = response.code();
            Gson logger2 = new Gson();
            Object body = (Object) response.body();
            logger2.toJson(body);
            // Only isSuccessful, meaning a 2xx status, counts as success. The body is logged, not
            // checked.
            this.task.onSuccess();
        } else {
            int statusCode2 = response.code();
            String responseString = response.toString();
            ResponseLogger.logResponse(response);
            // The loader's failure handling runs before the task saves its data as not uploaded.
            this.owner.clusterLoader.handleFailedResponse();
            this.task.run();
            ConsumptionCollector collector = this.owner;
            ClusterLoader clusterLoader = collector.clusterLoader;
            Context context = collector.appContext;
            long timestamp = System.currentTimeMillis();
            int dayOfYear = DateUtils.getDayOfYear(timestamp);
            Gson helper = new Gson();
            long cid = System.currentTimeMillis();
            String time = DateUtils.formatIsoDate(cid);
            int statusCode3 = response.code();
            // The error stores the real HTTP status, for example 503, with the current time in ISO
            // form.
            APIError remoteError = new APIError("analytics", statusCode3, time, 1);
            String error = helper.toJson(remoteError, APIError.class);
            clusterLoader.getClass();
            ClusterLoader.saveApiError(dayOfYear, context, error);
        }
    }

    @Override
    public final void onFailure(Call<Object> request, Throwable t) {
        String message = t.getMessage();
        this.task.run();
        ConsumptionCollector collector = this.owner;
        ClusterLoader clusterLoader = collector.clusterLoader;
        Context context = collector.appContext;
        long timestamp = System.currentTimeMillis();
        int dayOfYear = DateUtils.getDayOfYear(timestamp);
        Gson helper = new Gson();
        long cid = System.currentTimeMillis();
        String time = DateUtils.formatIsoDate(cid);
        // There is no HTTP status on a transport failure, so 499 is recorded in its place.
        int statusCode3 = 499;
        APIError remoteError = new APIError("analytics", statusCode3, time, 1);
        String error = helper.toJson(remoteError, APIError.class);
        clusterLoader.getClass();
        ClusterLoader.saveApiError(dayOfYear, context, error);
    }
}
