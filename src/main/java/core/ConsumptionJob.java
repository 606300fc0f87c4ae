package core;

import android.content.Context;

import app.analytics.DatabaseLocks;
import app.analytics.StationViewHolder;
import app.analytics.util.DateUtils;
import app.data.ClusterLoader;

import com.norrilor.serendipity.api.SerendipityError;
import com.norrilor.serendipity.api.SerendipityListener;
import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;

import java.util.UUID;

/**
 * Records what the user listened to. Nothing is recorded without consent or before the store is
 * initialised; the listener hears the outcome.
 */
public final class ConsumptionJob implements Runnable {
    public final ClusterLoader store;
    public final SerendipityListener listener;
    public final Context context;
    public final Consumption consumption;

    public ConsumptionJob(final ClusterLoader store, final SerendipityListener listener, final Context context, final Consumption consumption) {
        this.store = store;
        this.listener = listener;
        this.context = context;
        this.consumption = consumption;
    }

    @Override
    public void run() {
        if (!store.isConsentGranted()) {
            if (listener != null) {
                listener.onError(SerendipityError.USER_DID_NOT_CONSENT, "The user did not consent");
            }
            return;
        }
        if (!store.isInitialised()) {
            if (listener != null) {
                listener.onError(SerendipityError.NOT_INITIALISED, "Serendipity is not initialised");
            }
            return;
        }
        final long timestamp = consumption.getTimestamp() != null ? consumption.getTimestamp().getTime() : System.currentTimeMillis();
        final String mediaAssetId = consumption.getMediaAssetId();
        final ContainerConsumption record = new ContainerConsumption(UUID.randomUUID().toString(), mediaAssetId,
                mediaAssetId != null ? UUID.nameUUIDFromBytes(mediaAssetId.getBytes()).toString() : null,
                consumption.getAction(), consumption.getDelivery(), timestamp, DateUtils.getTimeZoneOffset(),
                consumption.getPlayHeadPosition(), consumption.getMediaAssetDuration(), consumption.getMetaData());
        record.setCasting(consumption.isCasting());
        synchronized (DatabaseLocks.consumptionLock) {
            new StationViewHolder(context).insert(record);
        }
        store.setFirstRecordedTimestamp(timestamp);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
