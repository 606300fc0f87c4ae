package app.consumption;

import android.content.Context;
import android.os.RemoteException;

import app.analytics.AdBreakCollector;
import app.analytics.DatabaseLocks;
import app.analytics.LocationStore;
import app.data.ClusterLoader;
import app.handlers.ResultHandler;
import app.results.AdResult;
import app.upload.UploadCallback;

import com.google.android.gms.internal.ads.af2;
import com.google.android.gms.internal.ads.az;
import com.google.android.gms.internal.ads.fe2;
import com.google.android.gms.internal.ads.i50;
import com.google.android.gms.internal.ads.th0;

import java.util.List;

/**
 * The no-argument constructor leaves context null. onSuccess and run then throw
 * NullPointerException, so only the three-argument constructor suits the upload callbacks.
 */
public final class ListSyncTask implements UploadCallback, ResultHandler {
    public Object context;
    public Object listA;
    public final Object listB;

    public ListSyncTask() {
        this.listA = fe2.b;
        this.listB = af2.D;
    }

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

    /**
     * listA must hold an az here. A RemoteException from the call is swallowed and nothing else is
     * done.
     */
    @Override
    public final void handleResult(AdResult placement) {
        try {
            ((az) listA).q(placement.getDetails());
        } catch (RemoteException e) {
            th0 logger = i50.a;
        }
    }
}
