package com.google.android.gms.internal.ads;

import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import app.analytics.EventStore;
import app.consumption.BatchSyncTask;
import app.consumption.ConsumptionCollector;
import app.consumption.ServiceLayerUpload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Collector of the batch upload: the journey events, the received actions and the action history
 * not sent yet, posted together (the SDK's own code, not part of any library).
 */
public final class BatchUploadCollector implements Callable<Boolean> {
    public final ConsumptionCollector collector;
    public final int kind;

    public BatchUploadCollector(final ConsumptionCollector collector, final int kind) {
        this.collector = collector;
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        final ArrayList events;
        final ArrayList actions;
        final ArrayList history;
        synchronized (DatabaseLocks.eventLock) {
            events = new EventStore(collector.appContext).getUnsent();
        }
        synchronized (DatabaseLocks.actionLock) {
            final ActionStore store = new ActionStore(collector.appContext);
            actions = store.getUnsentActions();
            history = store.getUnsentHistory();
        }
        final List<Object> batch = new ArrayList<>();
        batch.addAll(events);
        batch.addAll(actions);
        batch.addAll(history);
        return ServiceLayerUpload.post(collector, "batch", batch, new BatchSyncTask(collector, events, actions, history));
    }
}
