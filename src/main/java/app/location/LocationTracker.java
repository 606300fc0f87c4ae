package app.location;

import app.analytics.util.TimeConstants;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norrilor.serendipity.internal.receiver.LocationReceiver;
import com.google.android.gms.internal.cast.LocationUpdatesState;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import app.data.ClusterLoader;

public final class LocationTracker {

    public static PendingIntent locationPendingIntent;
    public static ArrayList cachedRequests;


    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates(Context context, ClusterLoader store) {

        // Read but never used below; the tracker's behaviour does not depend on it.
        int constantValue = TimeConstants.LOG_LEVEL;
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        Task loc = fusedLocationProviderClient.getLastLocation();
        loc.addOnSuccessListener(Executors.newSingleThreadExecutor(), new LocationSuccessListener(this, context, store));
        ArrayList locationRequests = cachedRequests;
        // The request list is built once per process and reused, so later calls register the same
        // two requests again instead of rebuilding them.
        if (cachedRequests == null) {
            locationRequests = new ArrayList(2);
            LocationRequest significantChangeRequest = LocationRequest.create();
            // First request: high accuracy (priority 100) every 300000 ms, at most every 150000
            // ms, expiring after 600000 ms.
            significantChangeRequest.setInterval(300000L);
            significantChangeRequest.setFastestInterval(150000L);
            significantChangeRequest.setPriority(100);
            significantChangeRequest.setExpirationDuration(600000L);
            locationRequests.add(significantChangeRequest);
            // Second request: high accuracy, at most every 60000 ms, delivered only after moving
            // at least 150 metres.
            significantChangeRequest = LocationRequest.create();
            significantChangeRequest.setPriority(100);
            significantChangeRequest.setFastestInterval(60000L);
            significantChangeRequest.setSmallestDisplacement(150.0F);
            locationRequests.add(significantChangeRequest);
            cachedRequests = locationRequests;
        }

        for (LocationRequest significantChangeRequest : (ArrayList<LocationRequest>) locationRequests) {
            Intent intent = null;
            // One shared PendingIntent serves both requests, so both deliver to the same receiver
            // action with request code 74.
            if (locationPendingIntent == null) {
                intent = new Intent(context, LocationReceiver.class);
                intent.setAction("com.norrilor.action.process.location");
                intent.setPackage(context.getPackageName());
                // 167772160 is FLAG_UPDATE_CURRENT plus FLAG_MUTABLE; Android 12 (API 31) and
                // later require mutability to be stated explicitly, and the location service fills
                // in extras.
                int flags = Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728;
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 74, intent, flags);
                locationPendingIntent = pendingIntent;
            }

            // Each registration gets its own pair of new two-thread executors for its callbacks.
            Task locTask = fusedLocationProviderClient.requestLocationUpdates(significantChangeRequest, locationPendingIntent);
            locTask.addOnSuccessListener(
                    Executors.newFixedThreadPool(2),
                    new LocationTracker.SuccessHandler()
            );
            locTask.addOnFailureListener(
                    Executors.newFixedThreadPool(2),
                    new LocationTracker.FailureHandler()
            );
        }

    }

    public static final class SuccessHandler implements OnSuccessListener {
        @Override
        public final void onSuccess(Object result) {
            Void ignored = (Void) result;
            // Records that registration succeeded; the last result to complete wins.
            LocationUpdatesState.registered = true;
        }
    }

    public static final class FailureHandler implements OnFailureListener {
        @Override
        public final void onFailure(Exception it) {
            it.getMessage();
            LocationUpdatesState.registered = false;
        }
    }
}
