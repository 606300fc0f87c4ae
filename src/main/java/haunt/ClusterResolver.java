package haunt;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.DatabaseLocks;
import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.storage.model.ContainerClassification;

import db.ClassificationDatabase;

import geo.QuadKey;

import java.util.ArrayList;

import prefs.SecurePreferences;

/**
 * Resolves where the user lives from their places: the socio-economic classification cached for
 * the tile of the home cluster, of a cluster point or of the latest location is stored as the
 * user's code and district from that source.
 */
public final class ClusterResolver {
    public final Context context;
    public final ClusterLoader loader;

    public ClusterResolver(final Context context, final ClusterLoader loader) {
        this.context = context;
        this.loader = loader;
    }

    /** The home cluster's classification. */
    public void saveCluster(final Cluster cluster) {
        final LatLng centroid = cluster.getCentroid();
        if (centroid != null) {
            save(centroid, "HOME_HAUNT_USER");
        }
    }

    /** Kind 1: a point of the user's clusters; kind 2: the user's latest location. */
    public void saveLocation(final LatLng point, final int kind) {
        save(point, kind == 1 ? "CLUSTER_USER" : "LOCATION_USER");
    }

    private void save(final LatLng point, final String source) {
        final String tile = QuadKey.encode(point, 14).getKey();
        final ArrayList<ContainerClassification> classifications;
        synchronized (DatabaseLocks.classificationLock) {
            classifications = new ClassificationDatabase(context).getClassifications(tile);
        }
        if (classifications.isEmpty()) {
            return;
        }
        final ContainerClassification classification = classifications.get(0);
        final SecurePreferences preferences = loader.preferences;
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SecurePreferences.encodeKey(source + "_ACORN_CODE"),
                SecurePreferences.encodeValue(preferences, Integer.toString(classification.getAcornCode())));
        if (classification.getNuts3() != null && !classification.getNuts3().isEmpty()) {
            editor.putString(SecurePreferences.encodeKey(source + "_DISTRICT"),
                    SecurePreferences.encodeValue(preferences, classification.getNuts3()));
        }
        editor.apply();
    }
}
