/*
 * Rx Action that, when run, stores one metric through the tracker's store if the sample passes the
 * configured percentage and the store is below its configured cap. Failures go to the tracker's
 * error reporter instead of propagating, so the Action always completes normally. The constructor
 * takes its arguments in a different order from the field declarations.
 */
package metrics.rx;

import com.welredor.android.config.api.model.SdkConfiguration;
import com.welredor.android.metrics.Metric;
import com.welredor.android.metrics.MetricTrackerImpl;

import io.reactivex.functions.Action;

public final class MetricPersistRunnable implements Action {
    public final int sample;
    public final SdkConfiguration sdkConfiguration;
    public final MetricTrackerImpl tracker;
    public final int primaryId;
    public final int secondaryId;
    public final Metric metric;

    public MetricPersistRunnable(int sample, int primaryId, int secondaryId, SdkConfiguration sdkConfiguration, Metric metric, MetricTrackerImpl tracker) {
        this.sample = sample;
        this.sdkConfiguration = sdkConfiguration;
        this.tracker = tracker;
        this.primaryId = primaryId;
        this.secondaryId = secondaryId;
        this.metric = metric;
    }

    @Override
    public final void run() {
        try {
            // sample must be at most the sample percentage and the stored count strictly below the maximum; otherwise the
            // metric is dropped silently.
            if (sample <= sdkConfiguration.getMetricsSamplePercentage() && tracker.store.count() < sdkConfiguration.getMaxStoredMetrics()) {
                // The session id and timestamp are read from the tracker when the Action runs, not
                // when it is built, so a deferred run records the later session and time.
                tracker.store.insert(primaryId, secondaryId, tracker.sessions.getSessionId(), metric.name, metric.value, metric.dimensions, tracker.clock.invoke());
            }
        } catch (Throwable e) {
            // Any Throwable is caught here, including one from count(), getSessionId() or the
            // clock, so a failed insert never errors the Rx chain.
            tracker.errorReporter.report("Cannot persist metric", e);
        }
    }
}
