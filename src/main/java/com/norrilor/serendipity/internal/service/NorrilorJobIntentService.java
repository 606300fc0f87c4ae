package com.norrilor.serendipity.internal.service;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.lifecycle.DispatchTask;

/**
 * The SDK's job service: runs the notification clicks and dismissals the SDK's PendingIntents
 * deliver; the base of its other job services.
 */
public class NorrilorJobIntentService extends JobIntentService {
    /** Job id of this service's own work. */
    public static final int JOB_ID = 7672;

    /** Whether work with this job id can be queued now (none is pending). */
    public static boolean canEnqueue(final Context context, final int jobId) {
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler == null || scheduler.getPendingJob(jobId) == null;
    }

    public static void enqueueWork(final Context context, final Class<?> service, final int jobId, final Intent work) {
        JobIntentService.enqueueWork(context, service, jobId, work);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent != null
                && "com.norrilor.serendipity.INTENT_CLICK_NOTIFICATION_ACTION".equals(intent.getAction())) {
            enqueueWork(this, NorrilorJobIntentService.class, JOB_ID, intent);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        new DispatchTask(intent, 0, getApplicationContext()).run();
    }
}
