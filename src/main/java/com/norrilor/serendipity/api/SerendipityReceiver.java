/*
 * Base broadcast receiver that accepts only the SDK's notification action and hands the attached
 * SerendipityNotification to a subclass. Subclasses implement only onRaiseNotification. onReceive
 * drops intents that have a blank or different action, lack the extra, or carry a null payload.
 */
package com.norrilor.serendipity.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.api.notification.SerendipityNotification;

public abstract class SerendipityReceiver extends BroadcastReceiver {
    public static final String ACTION_SERENDIPITY_NOTIFICATION = "com.norrilor.serendipity.NOTIFICATION";
    public static final String EXTRA_SERENDIPITY_NOTIFICATION = "EXTRA_SERENDIPITY_NOTIFICATION";

    public abstract void onRaiseNotification(Context context, SerendipityNotification serendipityNotification);

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction == null || intentAction.trim().isEmpty()) {
            return;
        }
        if (!intentAction.equals(ACTION_SERENDIPITY_NOTIFICATION) || !intent.hasExtra(EXTRA_SERENDIPITY_NOTIFICATION)) {
            return;
        }
        // The payload is read as a Serializable extra and cast, so senders must put a
        // SerendipityNotification under exactly this key.
        SerendipityNotification notification = (SerendipityNotification) intent.getSerializableExtra(EXTRA_SERENDIPITY_NOTIFICATION);
        if (notification == null) {
            return;
        }
        // Implementations receive the application context, not an activity context.
        onRaiseNotification(context.getApplicationContext(), notification);
    }
}
