package visits;

import android.content.Context;

import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.lifecycle.cluster.ClusterRepository;

/**
 * Checks the user's visits and pass-bys of places.
 */
public final class ClusterChecker {
    public final ClusterRepository repository;

    public ClusterChecker(final Context context, final ClusterLoader store) {
        this.repository = new ClusterRepository(context, store);
    }
}
