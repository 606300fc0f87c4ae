/*
 * Records on a background thread that an activity has stopped. It builds the same kind of session
 * record as ActivityStartTask, with a new UUID, class name, hash code, time and offset, but with a
 * false flag, and saves it while holding the shared session lock.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.norrilor.serendipity.internal.application.model.ContainerSession;

import java.util.UUID;

import startup.AnalyticsInitializer;

import app.analytics.DatabaseLocks;
import analytics.SessionStore;
import app.analytics.util.DateUtils;

public final class ActivityStopTask implements Runnable {
  public final Activity activity;

  public ActivityStopTask(Activity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    Context context = activity.getApplicationContext();

    // The instance is discarded; only its construction matters here.
    new AnalyticsInitializer(context.getApplicationContext());
    Context applicationContext = activity.getApplicationContext();
    ContainerSession containerSession =
        new ContainerSession(UUID.randomUUID().toString(), activity.getClass().getSimpleName(), "",
            activity.hashCode(), System.currentTimeMillis(), DateUtils.getTimeZoneOffset(), false);
    synchronized (DatabaseLocks.sessionLock) {
      new SessionStore(applicationContext).save(containerSession);
    }
  }
}
