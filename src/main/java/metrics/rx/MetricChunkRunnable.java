package metrics.rx;

import com.welredor.android.metrics.db.model.MetricContextEntity;

import io.reactivex.functions.Action;

import java.util.List;

/**
 * Rx Action that hands one chunk of metrics and its context to the parent's api.send when run.
 */
public final class MetricChunkRunnable implements Action {
    public final com.welredor.android.metrics.MetricsSender parent;
    public final MetricContextEntity metricContext;
    public final List chunkedMetrics;

    public MetricChunkRunnable(com.welredor.android.metrics.MetricsSender parent, MetricContextEntity metricContext, List chunkedMetrics) {
        this.parent = parent;
        this.metricContext = metricContext;
        this.chunkedMetrics = chunkedMetrics;
    }

    @Override
    public final void run() {
        // Runs on whichever scheduler executes the Action; the list is passed as given, not
        // copied.
        this.parent.api.send(this.metricContext, this.chunkedMetrics);
    }
}
