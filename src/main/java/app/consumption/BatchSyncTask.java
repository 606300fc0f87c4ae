package app.consumption;

import android.content.Context;

import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import app.analytics.EventStore;
import app.data.ClusterLoader;
import app.upload.UploadCallback;

import java.util.ArrayList;

/**
 * Holds three batches that are saved together: events, then actions, then action history.
 */
public final class BatchSyncTask implements UploadCallback {
    public final ArrayList thirdList;
    public final ArrayList secondList;
    public final ConsumptionCollector owner;
    public final ArrayList firstList;

    public BatchSyncTask(ConsumptionCollector owner, ArrayList payloadA, ArrayList payloadB, ArrayList payloadC) {
        this.owner = owner;
        this.firstList = payloadA;
        this.secondList = payloadB;
        this.thirdList = payloadC;
    }

    /**
     * The success path saves every list with the flag set to true. The two ActionStore writes take
     * actionLock separately, so another writer may run between them.
     */
    @Override
    public final void onSuccess() {
        ConsumptionCollector owner = (ConsumptionCollector) this.owner;
        ClusterLoader clusterLoader = owner.clusterLoader;
        Context context = owner.appContext;
        ArrayList payloadA = (ArrayList) this.firstList;

        clusterLoader.getClass();
        synchronized (DatabaseLocks.eventLock) {
            new EventStore(context).save(payloadA, true);
        }
        ConsumptionCollector owner2 = (ConsumptionCollector) this.owner;
        ClusterLoader clusterLoader2 = owner2.clusterLoader;
        Context context2 = owner2.appContext;
        ArrayList payloadB = (ArrayList) this.secondList;

        clusterLoader2.getClass();
        synchronized (DatabaseLocks.actionLock) {
            new ActionStore(context2).saveActions(payloadB, true);
        }
        ConsumptionCollector owner3 = (ConsumptionCollector) this.owner;
        ClusterLoader clusterLoader3 = owner3.clusterLoader;
        Context context3 = owner3.appContext;
        ArrayList payloadC = (ArrayList) this.thirdList;

        clusterLoader3.getClass();
        synchronized (DatabaseLocks.actionLock) {
            new ActionStore(context3).saveHistory(payloadC, true);
        }
    }

    /**
     * Mirrors onSuccess with the flag set to false. An exception in an earlier save skips the
     * later ones.
     */
    @Override
    public final void run() {
        ConsumptionCollector owner = (ConsumptionCollector) this.owner;
        ClusterLoader clusterLoader = owner.clusterLoader;
        Context context = owner.appContext;
        ArrayList payloadA = (ArrayList) this.firstList;

        clusterLoader.getClass();
        synchronized (DatabaseLocks.eventLock) {
            new EventStore(context).save(payloadA, false);
        }
        ConsumptionCollector owner2 = (ConsumptionCollector) this.owner;
        ClusterLoader clusterLoader2 = owner2.clusterLoader;
        Context context2 = owner2.appContext;
        ArrayList payloadB = (ArrayList) this.secondList;

        clusterLoader2.getClass();
        synchronized (DatabaseLocks.actionLock) {
            new ActionStore(context2).saveActions(payloadB, false);
        }
        ConsumptionCollector owner3 = (ConsumptionCollector) this.owner;
        ClusterLoader clusterLoader3 = owner3.clusterLoader;
        Context context3 = owner3.appContext;
        ArrayList payloadC = (ArrayList) this.thirdList;

        clusterLoader3.getClass();
        synchronized (DatabaseLocks.actionLock) {
            new ActionStore(context3).saveHistory(payloadC, false);
        }
    }
}
