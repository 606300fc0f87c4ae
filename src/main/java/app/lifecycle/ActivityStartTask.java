/*
 * Records on a background thread that an activity has started. It builds a ContainerSession with a
 * fresh random UUID, the activity's simple class name, its hash code, the current time and the
 * time-zone offset, passing true where ActivityStopTask passes false, then saves it through
 * SessionStore.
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

public final class ActivityStartTask implements Runnable {

  public final Activity activity;

  public ActivityStartTask(Activity activity) {
    this.activity = activity;
  }

  @Override public final void run() {
    Context context = activity.getApplicationContext();

    // Built only for whatever its constructor does; the instance is not kept.
    new AnalyticsInitializer(context.getApplicationContext());
    Context applicationContext = activity.getApplicationContext();
    ContainerSession containerSession =
        new ContainerSession(UUID.randomUUID().toString(), activity.getClass().getSimpleName(), "",
            activity.hashCode(), System.currentTimeMillis(), DateUtils.getTimeZoneOffset(), true);

    // ActivityStopTask saves under the same lock, so session writes from start and stop threads
    // never run at once.
    synchronized (DatabaseLocks.sessionLock) {
      new SessionStore(applicationContext).save(containerSession);
    }
  }
}
