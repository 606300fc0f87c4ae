package core;

import android.content.Context;

import api.ApiClient;

import app.consumption.ConsumptionCollector;
import app.data.ClusterLoader;

/**
 * Uploads what the SDK collected: opens a session with the server, then posts the stored
 * consumption and runs the collectors (the batch and list uploads).
 */
public final class SyncJob implements Runnable {
    public final Context context;
    public final int kind;
    public final ClusterLoader store;

    public SyncJob(final Context context, final int kind, final ClusterLoader store) {
        this.context = context;
        this.kind = kind;
        this.store = store;
    }

    @Override
    public void run() {
        try {
            if (ApiClient.forLoader(store).session() == null) {
                return;
            }
        } catch (final Exception e) {
            return;
        }
        final ConsumptionCollector collector = new ConsumptionCollector(context, store);
        collector.uploadConsumptions();
        collector.runCollectors();
    }
}
