package com.google.android.gms.internal.ads;

import app.analytics.DatabaseLocks;
import app.analytics.JourneyDatabase;
import app.consumption.ConsumptionCollector;
import app.consumption.ServiceLayerUpload;
import app.upload.UploadCallback;

import com.norrilor.serendipity.internal.journey.Journey;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Collector of the journeys not sent yet (the SDK's own code, not part of any library).
 */
public final class JourneyUploadCollector implements Callable<Boolean> {
    public final ConsumptionCollector collector;
    public final int kind;

    public JourneyUploadCollector(final ConsumptionCollector collector, final int kind) {
        this.collector = collector;
        this.kind = kind;
    }

    @Override
    public Boolean call() {
        final ArrayList<Journey> journeys;
        synchronized (DatabaseLocks.journeyLock) {
            journeys = new JourneyDatabase(collector.appContext).getUnsent();
        }
        return ServiceLayerUpload.post(collector, "journeys", journeys, new UploadCallback() {
            @Override
            public void onSuccess() {
                save(true);
            }

            @Override
            public void run() {
                save(false);
            }

            private void save(final boolean sent) {
                synchronized (DatabaseLocks.journeyLock) {
                    new JourneyDatabase(collector.appContext).save(journeys, sent);
                }
            }
        });
    }
}
