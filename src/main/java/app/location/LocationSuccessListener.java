package app.location;

import android.content.Context;
import android.location.Location;

import androidx.compose.ui.platform.LocationBatchReceiver;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

import app.data.ClusterLoader;

public final class LocationSuccessListener implements OnSuccessListener {

    public final LocationTracker tracker;
    public final Context context;
    public final ClusterLoader store;

    @Override
    public final void onSuccess(Object result) {
        // Location results can be null when no last fix is known.
        Location it = (Location) result;
        // These literal comparisons are constant, so the null check is what decides whether
        // anything is stored.
        if (!"obfuscationBuild".matches("simulationBuild") && !"obfuscationBuild".matches("obfuscationSimulationBuild")
                && !"obfuscationBuild".matches("importBuild") && it != null) {
            it.toString();
            LatLng latLng = new LatLng(it.getLatitude(), it.getLongitude());
            long ts = it.getTime();
            // With no stored location the fix is saved directly; otherwise it goes through the
            // batch path as a one-element list.
            if (this.store.getStoredLocation() == null) {
                this.store.storeLocation(latLng, ts);
                this.store.updateLocation(latLng, ts);
            } else {
                ArrayList locations = new ArrayList(1);
                locations.add(it);
                LocationBatchReceiver.onLocations(this.context, this.store, locations);
            }

        }
    }

    public LocationSuccessListener(LocationTracker tracker, Context context, ClusterLoader store) {
        this.tracker = tracker;
        this.context = context;
        this.store = store;
    }
}
