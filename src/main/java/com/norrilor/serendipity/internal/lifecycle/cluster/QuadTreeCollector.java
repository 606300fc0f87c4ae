/*
 * Gathers the distinct, non-empty quad tree strings of a set of clusters and skips noise clusters.
 * When ListUtils.isNotEmpty rejects the list passed in, it loads the stored VANILLA clusters
 * through ClusterLoader with the held Context instead. If that load also yields nothing, it
 * returns an empty list, and otherwise the result keeps first-seen order.
 */
package com.norrilor.serendipity.internal.lifecycle.cluster;

import android.content.Context;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;

import java.util.ArrayList;
import java.util.Objects;

import app.analytics.util.ListUtils;
import app.analytics.util.StringChecks;

import app.data.ClusterLoader;

public final class QuadTreeCollector {

  public final Context context;

  public final ClusterLoader clusterLoader;

  public QuadTreeCollector(final Context context,
      final ClusterLoader clusterLoader) {
    this.context = context;
    this.clusterLoader = clusterLoader;
  }

  public final ArrayList<String> collectQuadTrees(ArrayList<Cluster> clusters) {
    final ArrayList<String> quadTrees = new ArrayList<>();
    ArrayList<Cluster> actualClusters = clusters;

    // Fall back to the stored vanilla clusters when none were passed in
    if (!ListUtils.isNotEmpty(actualClusters)) {
      actualClusters =
          this.clusterLoader.loadClusters(this.context, Cluster.ClusterType.VANILLA);
    }

    if (!ListUtils.isNotEmpty(actualClusters)) {
      return quadTrees;
    }

    for (final Cluster cluster : actualClusters) {
      if (Cluster.ClusterType.NOISE.equals(cluster.getType())) {
        Objects.toString(cluster.getType());
        continue;
      }

      final String quadTree = cluster.getQuadTree();
      // contains is a linear scan, so removing duplicates grows quadratically with the number of
      // distinct trees; two clusters whose tree is "a" give one entry.
      if (StringChecks.hasText(quadTree) && !quadTrees.contains(quadTree)) {
        quadTrees.add(quadTree);
      }
    }
    return quadTrees;
  }
}
