package cleanup;

import android.app.job.JobScheduler;
import android.content.Context;

/**
 * Cancels the SDK's scheduled background work.
 */
public final class WorkCleaner {
    /** Job id of the daily background sync (LifeCycleJobIntentService). */
    public static final int LIFECYCLE_JOB_ID = 7673;

    public static void clear(final Context context) {
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(LIFECYCLE_JOB_ID);
        }
    }
}
