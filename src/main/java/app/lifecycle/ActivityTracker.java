package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Listens to the application's activity lifecycle and turns three callbacks into background
 * threads. Each creation passes the launching intent and the application context to a kind-0
 * DispatchTask. Each start or stop adjusts the static started count and saves a session record.
 * The remaining callbacks do no work.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
  // Number of activities currently in the started state.
  public static int startedCount;

  @Override
  public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    activity.getClass();
    Context applicationContext = activity.getApplicationContext();
    Intent intent = activity.getIntent();
    // This argument order matches the constructor taking payload, kind, owner, so the intent
    // becomes the payload and the context the owner.
    new Thread(new DispatchTask(intent, 0, applicationContext)).start();
  }

  /**
   * The context must be the Application object itself; any other Context makes the cast throw
   * ClassCastException.
   */
  public ActivityTracker(Context context) {
    ((Application) context).registerActivityLifecycleCallbacks(this);
    startedCount = 0;
  }

  @Override
  public final void onActivityStarted(Activity activity) {
    // Counted on the callback thread before the save thread is spawned, so a matching start and
    // stop leave the count unchanged.
    startedCount++;
    activity.getClass();
    int activityHashCode = activity.hashCode();
    new Thread(new ActivityStartTask(activity)).start();
  }

  @Override
  public final void onActivityStopped(Activity activity) {
    startedCount--;
    activity.getClass();
    int activityHashCode = activity.hashCode();
    new Thread(new ActivityStopTask(activity)).start();
  }

  @Override
  public final void onActivityResumed(Activity activity) {
    activity.getClass();
  }

  @Override
  public final void onActivityPaused(Activity activity) {
    activity.getClass();
  }

  @Override
  public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    activity.getClass();
  }

  @Override
  public final void onActivityDestroyed(Activity activity) {
    activity.getClass();
  }
}
