package app.consumption;

import android.content.Context;

import app.analytics.AdBreakCollector;
import app.analytics.DatabaseLocks;
import app.analytics.LocationStore;
import app.data.ClusterLoader;
import app.upload.UploadCallback;


import java.util.List;

/**
 * The upload callback of one batch of locations and ad breaks: context is the collector that
 * posted them.
 */
public final class ListSyncTask implements UploadCallback {
    public Object context;
    public Object listA;
    public final Object listB;

    /**
     * Saves the location list and then the ad-break list, each under its own lock, with the flag
     * set to true. If the first save throws, the second never runs.
     */
    @Override
    public final void onSuccess() {
        ConsumptionCollector owner = (ConsumptionCollector) this.context;
        ClusterLoader clusterLoader = owner.clusterLoader;
        Context context = owner.appContext;
        List payloadA = (List) listA;

        clusterLoader.getClass();
        synchronized (DatabaseLocks.locationLock) {
            new LocationStore(context).save(payloadA, true);
        }
        ConsumptionCollector owner2 = (ConsumptionCollector) this.context;
        ClusterLoader clusterLoader2 = owner2.clusterLoader;
        Context context2 = owner2.appContext;
        List payloadAd = (List) listB;

        clusterLoader2.getClass();
        synchronized (DatabaseLocks.adBreakLock) {
            new AdBreakCollector(context2).save(payloadAd, true);
        }
    }

    /**
     * Does the same as onSuccess with the flag set to false, and keeps the same order and locks.
     */
    @Override
    public final void run() {
        ConsumptionCollector owner = (ConsumptionCollector) this.context;
        ClusterLoader clusterLoader = owner.clusterLoader;
        Context context = owner.appContext;
        List payloadA = (List) listA;

        clusterLoader.getClass();
        synchronized (DatabaseLocks.locationLock) {
            new LocationStore(context).save(payloadA, false);
        }
        ConsumptionCollector owner2 = (ConsumptionCollector) this.context;
        ClusterLoader clusterLoader2 = owner2.clusterLoader;
        Context context2 = owner2.appContext;
        List payloadAd = (List) listB;

        clusterLoader2.getClass();
        synchronized (DatabaseLocks.adBreakLock) {
            new AdBreakCollector(context2).save(payloadAd, false);
        }
    }

    public ListSyncTask(Object owner, Object listA2, Object listB2) {
        this.context = owner;
        this.listA = listA2;
        this.listB = listB2;
    }
}
