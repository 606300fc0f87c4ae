package podcast;

import android.content.Context;

import app.data.ClusterLoader;

import consumption.profile.TrileanProfileEvaluator;

/**
 * Checks what the user listened to.
 */
public final class PodcastAdData {
    public final TrileanProfileEvaluator evaluator;

    public PodcastAdData(final Context context, final ClusterLoader store) {
        this.evaluator = new TrileanProfileEvaluator(context, store);
    }
}
