package peripheral;

import android.content.Context;

import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.lifecycle.cluster.ClusterRepository;

/**
 * Checks the peripheral devices the user connected to.
 */
public final class PeripheralChecker {
    public final ClusterRepository delegate;

    public PeripheralChecker(final Context context, final ClusterLoader store) {
        this.delegate = new ClusterRepository(context, store);
    }
}
