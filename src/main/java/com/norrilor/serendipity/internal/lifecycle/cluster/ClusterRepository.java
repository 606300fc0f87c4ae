package com.norrilor.serendipity.internal.lifecycle.cluster;

import android.content.Context;

import app.data.ClusterLoader;

/**
 * Access to the user's stored places and locations for the condition checks.
 */
public final class ClusterRepository {
    public final Context context;
    public final ClusterLoader store;

    public ClusterRepository(final Context context, final ClusterLoader store) {
        this.context = context;
        this.store = store;
    }
}
