package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.compose.ui.platform.LocationBatchReceiver;

import app.data.ClusterLoader;

import com.google.android.gms.location.LocationResult;

import java.util.List;

/**
 * Receives the location updates the SDK requested and hands the fixes on, off the main thread.
 */
public class LocationReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.norrilor.action.process.location";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!ACTION.equals(intent.getAction()) || !LocationResult.hasResult(intent)) {
            return;
        }
        final List<Location> locations = LocationResult.extractResult(intent).getLocations();
        final Context appContext = context.getApplicationContext();
        final PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                final ClusterLoader loader = new ClusterLoader(appContext);
                if (loader.isConsentGranted()) {
                    LocationBatchReceiver.onLocations(appContext, loader, locations);
                }
            } finally {
                pending.finish();
            }
        }).start();
    }
}
