package com.android.billingclient.api;

import analytics.SessionStore;

import app.analytics.DatabaseLocks;
import app.consumption.ClusterTask;
import app.consumption.ConsumptionCollector;
import app.consumption.ServiceLayerUpload;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Collector of the app sessions not sent yet (named so by the build that shrank it; not part of
 * the billing library).
 */
public final class q_2 implements Callable<Boolean> {
    public final ConsumptionCollector collector;
    public final int kind;

    public q_2(final ConsumptionCollector collector, final int kind) {
        this.collector = collector;
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        final ArrayList sessions;
        synchronized (DatabaseLocks.sessionLock) {
            sessions = new SessionStore(collector.appContext).getUnsent();
        }
        return ServiceLayerUpload.post(collector, "sessions", sessions, new ClusterTask(collector, sessions));
    }
}
