package app.consumption;

import android.content.Context;
import android.os.RemoteException;

import app.analytics.DatabaseLocks;
import app.analytics.StationViewHolder;
import app.data.ClusterLoader;
import app.upload.UploadCallback;

import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.google.android.gms.internal.ads.bk1;
import com.google.android.gms.internal.ads.ra0;
import com.google.android.gms.internal.ads.yr0;
import com.google.android.gms.internal.ads.z61;
import com.google.android.gms.internal.ads.zo_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constructor fills payload and owner with different types, and each callback casts them
 * back. Only the callbacks that match the constructor used may run, or a ClassCastException
 * follows.
 */
public final class ConsumptionTask implements UploadCallback, ra0, bk1 {
    public final Object payload;
    public final Object owner;

    /**
     * Used for the c and zza callbacks. The argument types are Object, so a mismatch only shows up
     * as a cast failure when the callback runs.
     */
    public ConsumptionTask(Object context, Object bean) {
        payload = context;
        owner = bean;
    }

    @Override
    public final void c(boolean success) {
        yr0 request = (yr0) payload;
        Map json = (Map) owner;

        // getClass() throws NullPointerException here if payload is null, before any parameters
        // are built.
        request.getClass();
        HashMap<String, String> params = new HashMap<>();
        params.put("messageType", "htmlLoaded");
        params.put("id", (String) json.get("id"));
        request.b.b(params);
    }

    @Override
    public final void zza() throws RemoteException {
        z61 request = (z61) payload;
        zo_2 query = (zo_2) owner;
        request.c.Z5(query);
    }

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
