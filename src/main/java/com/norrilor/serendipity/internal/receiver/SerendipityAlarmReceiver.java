package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import app.data.ClusterLoader;
import app.notify.ActionNotifier;

import cleanup.WorkCleaner;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.service.LifeCycleJobIntentService;
import com.norrilor.serendipity.internal.service.NorrilorJobIntentService;

/**
 * The SDK's alarms: a scheduled action's notification is due, or the daily sync is.
 */
public class SerendipityAlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION = "com.norrilor.serendipity.internal.NOTIFICATION";
    public static final String ACTION_SYNC = "com.norrilor.serendipity.internal.SYNC";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Context appContext = context.getApplicationContext();
        if (ACTION_SYNC.equals(intent.getAction())) {
            if (NorrilorJobIntentService.canEnqueue(appContext, WorkCleaner.LIFECYCLE_JOB_ID)) {
                NorrilorJobIntentService.enqueueWork(appContext, LifeCycleJobIntentService.class, WorkCleaner.LIFECYCLE_JOB_ID,
                        new Intent().putExtra("lifecycle_manager_timestamp", System.currentTimeMillis()));
            }
            return;
        }
        if (!ACTION_NOTIFICATION.equals(intent.getAction())) {
            return;
        }
        final String actionId = intent.getStringExtra("EXTRA_SERENDIPITY_ACTION_ID");
        if (actionId == null) {
            return;
        }
        final PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                final ClusterLoader loader = new ClusterLoader(appContext);
                final ContainerAction action;
                synchronized (DatabaseLocks.actionLock) {
                    final ActionStore store = new ActionStore(appContext);
                    action = store.getAction(actionId);
                    if (action != null) {
                        action.setBitmap(store.loadBitmap(actionId));
                    }
                }
                if (action != null && !action.isActionDisplayed()) {
                    new ActionNotifier(appContext, loader).showNotification(action);
                }
            } finally {
                pending.finish();
            }
        }).start();
    }
}
