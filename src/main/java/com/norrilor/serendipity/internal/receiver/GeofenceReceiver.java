package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import analytics.JourneyEventDatabase;

import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import app.analytics.EventStore;
import app.analytics.util.DateUtils;
import app.data.ClusterLoader;
import app.notify.ActionNotifier;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.storage.model.GeofenceEvent;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import geofence.GeofenceManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Receives the crossings of the SDK's geofences: each is stored as a journey event; entering the
 * fence of a journey action ("ACTION:" id) shows its notification; the fences then move around
 * where the user is.
 */
public class GeofenceReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.norrilor.action.process.geofence";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!ACTION.equals(intent.getAction())) {
            return;
        }
        final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                handle(appContext, event);
            } finally {
                pending.finish();
            }
        }).start();
    }

    static void handle(final Context context, final GeofencingEvent event) {
        final ClusterLoader loader = new ClusterLoader(context);
        if (!loader.isConsentGranted()) {
            return;
        }
        final String direction = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter" : "exit";
        final Location location = event.getTriggeringLocation();
        final long now = location != null ? location.getTime() : System.currentTimeMillis();
        final long offset = DateUtils.getTimeZoneOffset();
        final ArrayList<GeofenceEvent> events = new ArrayList<>();
        for (final Geofence geofence : event.getTriggeringGeofences()) {
            final String id = geofence.getRequestId();
            final boolean action = id.startsWith("ACTION:");
            final String subtype = action ? "action" : "public";
            synchronized (DatabaseLocks.journeyEventLock) {
                new JourneyEventDatabase(context).insertEvent(new JourneyEvent("geospatial", subtype, direction, id, null, now, offset));
            }
            events.add(new GeofenceEvent("geospatial", subtype, direction, id, null,
                    location != null ? location.getSpeed() : 0, location != null ? location.getBearing() : 0,
                    location != null ? location.getAltitude() : 0, now, offset));
            if (action && "enter".equals(direction)) {
                final ContainerAction containerAction;
                synchronized (DatabaseLocks.actionLock) {
                    containerAction = new ActionStore(context).getAction(id.substring("ACTION:".length()));
                }
                if (containerAction != null && !containerAction.isActionDisplayed()) {
                    containerAction.setAbsoluteTimestamp(System.currentTimeMillis());
                    new ActionNotifier(context, loader).displayAction(containerAction);
                }
            }
        }
        synchronized (DatabaseLocks.eventLock) {
            new EventStore(context).save(events, false);
        }
        if (location != null) {
            GeofenceManager.refreshGeofences(context, new LatLng(location.getLatitude(), location.getLongitude()), loader);
        }
    }
}
