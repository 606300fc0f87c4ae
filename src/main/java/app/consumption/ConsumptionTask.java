package app.consumption;

import android.content.Context;

import app.analytics.DatabaseLocks;
import app.analytics.StationViewHolder;
import app.data.ClusterLoader;
import app.upload.UploadCallback;

import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;

/**
 * The upload callback of one posted consumption: payload is the consumption and owner the
 * collector that posted it.
 */
public final class ConsumptionTask implements UploadCallback {
    public final Object payload;
    public final Object owner;

    /**
     * This is the upload-success path. It saves the consumption with the flag set to true, while
     * run saves the same payload with false. The two paths differ only in that flag.
     */
    @Override
    public final void onSuccess() {
        ConsumptionCollector collector = (ConsumptionCollector) owner;
        ClusterLoader clusterLoader = collector.clusterLoader;
        Context context = collector.appContext;
        RetrofitConsumption consumption = (RetrofitConsumption) payload;
        // Fails fast with NullPointerException if the collector has no ClusterLoader.
        clusterLoader.getClass();
        // Every StationViewHolder access is guarded by consumptionLock, so this write cannot
        // interleave with the read in uploadConsumptions.
        synchronized (DatabaseLocks.consumptionLock) {
            new StationViewHolder(context).save(consumption, true);
        }
    }

    @Override
    public final void run() {
        ConsumptionCollector collector = (ConsumptionCollector) owner;
        ClusterLoader clusterLoader = collector.clusterLoader;
        Context context = collector.appContext;
        RetrofitConsumption consumption = (RetrofitConsumption) payload;
        clusterLoader.getClass();
        synchronized (DatabaseLocks.consumptionLock) {
            new StationViewHolder(context).save(consumption, false);
        }
    }

    /**
     * Used as an UploadCallback: owner supplies the context, and payload is the consumption that
     * was posted.
     */
    public ConsumptionTask(ConsumptionCollector collector, RetrofitConsumption consumption) {
        owner = collector;
        payload = consumption;
    }
}
