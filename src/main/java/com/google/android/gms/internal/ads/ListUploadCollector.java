package com.google.android.gms.internal.ads;

import app.analytics.AdBreakCollector;
import app.analytics.DatabaseLocks;
import app.analytics.LocationStore;
import app.consumption.ConsumptionCollector;
import app.consumption.ListSyncTask;
import app.consumption.ServiceLayerUpload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Collector of the list upload: the location fixes and the tracked states not sent yet (the SDK's
 * own code, not part of any library).
 */
public final class ListUploadCollector implements Callable<Boolean> {
    public final ConsumptionCollector collector;
    public final int kind;

    public ListUploadCollector(final ConsumptionCollector collector, final int kind) {
        this.collector = collector;
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        final ArrayList locations;
        final ArrayList states;
        synchronized (DatabaseLocks.locationLock) {
            locations = new LocationStore(collector.appContext).getUnsent();
        }
        synchronized (DatabaseLocks.adBreakLock) {
            states = new AdBreakCollector(collector.appContext).getUnsent();
        }
        final List<Object> list = new ArrayList<>();
        list.addAll(locations);
        list.addAll(states);
        return ServiceLayerUpload.post(collector, "list", list, new ListSyncTask(collector, locations, states));
    }
}
