package membership;

import android.content.Context;

import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.lifecycle.cluster.ClusterRepository;

/**
 * Checks whether the user belongs to a named profile.
 */
public final class MembershipChecker {
    public final ClusterRepository delegate;

    public MembershipChecker(final Context context, final ClusterLoader store) {
        this.delegate = new ClusterRepository(context, store);
    }
}
