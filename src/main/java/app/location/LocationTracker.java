package app.location;

import ae.Constants;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norrilor.serendipity.internal.receiver.LocationReceiver;
import com.google.android.gms.internal.cast.x0_2;
import com.google.android.gms.internal.location.f_2;
import com.google.android.gms.location.LocationRequest;

import he.FailureListener;
import he.SuccessListener;
import he.Task;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import wj.ClusterLoader;

import xc.RequestBuilder;

import zb.PendingLocationUpdate;

public final class LocationTracker {

    public static PendingIntent locationPendingIntent;
    public static ArrayList cachedRequests;


    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates(Context context, ClusterLoader store) {

        // Read but never used below; the tracker's behaviour does not depend on it.
        int constantValue = Constants.value;
        f_2 fusedLocationProviderClient = new f_2(context);
        Task loc = fusedLocationProviderClient.f();
        loc.addOnSuccessListener(Executors.newSingleThreadExecutor(), new LocationSuccessListener(this, context, store));
        ArrayList locationRequests = cachedRequests;
        // The request list is built once per process and reused, so later calls register the same
        // two requests again instead of rebuilding them.
        if (cachedRequests == null) {
            locationRequests = new ArrayList(2);
            LocationRequest significantChangeRequest = LocationRequest.h1();
            // Keep the derived fastest interval and max wait in step with the new interval
            if (significantChangeRequest.c == significantChangeRequest.b / (long) 6) {
                significantChangeRequest.c = 50000L;
            }

            // If the max wait still equals the old interval, move it to the new 300000 ms interval
            // so batching stays at one update per interval.
            if (significantChangeRequest.i == significantChangeRequest.b) {
                significantChangeRequest.i = 300000L;
            }

            // First request: high accuracy (priority 100) every 300000 ms, at most every 150000
            // ms, expiring after 600000 ms.
            significantChangeRequest.b = 300000L;
            significantChangeRequest.c = 150000L;
            significantChangeRequest.a = 100;
            significantChangeRequest.d = 600000L;
            locationRequests.add(significantChangeRequest);
            // Second request: high accuracy, at most every 60000 ms, delivered only after moving
            // at least 150 metres.
            significantChangeRequest = LocationRequest.h1();
            significantChangeRequest.a = 100;
            significantChangeRequest.c = 60000L;
            significantChangeRequest.g = 150.0F;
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

            RequestBuilder.Builder builder = new RequestBuilder.Builder<>();
            builder.call = new PendingLocationUpdate(locationPendingIntent, significantChangeRequest);
            builder.methodKey = 2417;
            // Each registration gets its own pair of new two-thread executors for its callbacks.
            Task locTask = fusedLocationProviderClient.e(1, builder.build());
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

    public static final class SuccessHandler implements SuccessListener {
        @Override
        public final void onSuccess(Object result) {
            Void ignored = (Void) result;
            // Records that registration succeeded; the last result to complete wins.
            x0_2.a_5 = true;
        }
    }

    public static final class FailureHandler implements FailureListener {
        @Override
        public final void onFailure(Exception it) {
            it.getMessage();
            x0_2.a_5 = false;
        }
    }
}
