/*
 * Handles, on its own thread, the intent an activity was created with, reading payload as an
 * Intent and owner as a Context. For kind 0 the extras pick a path. A click_action extra with a
 * data URI and an action id marks that action dismissed in ActionStore, first cancelling the
 * notification when the action is 235 or 236. Otherwise, extras holding both checked keys record a
 * new ContainerAction. Both writes hold the shared action lock.
 */
package app.lifecycle;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Pair;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;


import java.nio.charset.StandardCharsets;

import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import app.analytics.util.StringChecks;
import app.analytics.util.TimeConstants;

import app.security.DatabaseKeyProvider;






/** Runs one of several unrelated tasks, selected by {@link #kind}. */
public final class DispatchTask implements Runnable {

  public final int kind;

  public final Object payload;

  public final Object owner;

  public DispatchTask(Object payload, int kind, Object owner) {
    this.kind = kind;
    this.payload = payload;
    this.owner = owner;
  }

  /**
   * Same fields as the other constructor, with owner first; because both roles are Object, the
   * argument order alone decides which value becomes payload and which becomes owner.
   */
  public DispatchTask(Object owner, Object payload, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.payload = payload;
  }

  @Override
  public final void run() {
    // Kind 0 handles a notification intent; the other kinds were library code and are not part
    // of the app.
    int type = this.kind;
    if (type == 0) {
      Intent intent = (Intent) this.payload;
      if (intent != null) {
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
          int threshold = TimeConstants.SMALL_THRESHOLD;
          if (extras.containsKey("click_action")) {
            // Bundle.getInt returns 0 when the key holds no int, and 0 matches neither cancel
            // value.
            int clickAction = extras.getInt("click_action", 0);
            if (((Intent) this.payload).getData() != null) {
              String string = extras.getString("EXTRA_SERENDIPITY_ACTION_ID", "");
              if (StringChecks.hasText(string)) {
                if (clickAction == 235 || clickAction == 236) {
                  ((NotificationManager) ((Context) this.owner).getSystemService("notification"))
                      .cancel(
                          extras.getInt("EXTRA_NOTIFICATION_ID"));
                }
                Pair keyMaterial =
                    DatabaseKeyProvider.getKeyPair(((Context) this.owner).getApplicationContext());
                // Any exception from building the key is swallowed, so the dismissal below still
                // runs.
                try {
                  new String((byte[]) keyMaterial.second, StandardCharsets.UTF_8);
                  DatabaseKeyProvider.build((String) keyMaterial.first, (byte[]) keyMaterial.second).toString();
                } catch (Exception ignored) {
                  int threshold2 = TimeConstants.SMALL_THRESHOLD;
                }
                Context appContext = (Context) this.owner;
                // Every ActionStore write in this class holds this lock, so the dismiss path and
                // the record path never write at once.
                synchronized (DatabaseLocks.actionLock) {
                  new ActionStore(appContext).dismiss(string);
                }
              }
            }
          } else if (extras.containsKey("serendipity") && extras.containsKey("action_id")) {
            String actionId = extras.getString("action_id", "");
            if (StringChecks.hasText(actionId)) {
              Pair keyMaterial =
                  DatabaseKeyProvider.getKeyPair(((Context) this.owner).getApplicationContext());
              // As above, a failure here is ignored and recording continues.
              try {
                new String((byte[]) keyMaterial.second, StandardCharsets.UTF_8);
                DatabaseKeyProvider.build((String) keyMaterial.first, (byte[]) keyMaterial.second).toString();
              } catch (Exception ignored) {
                int threshold3 = TimeConstants.SMALL_THRESHOLD;
              }
              Context appContext = (Context) this.owner;
              ContainerAction containerAction = new ContainerAction(actionId);
              synchronized (DatabaseLocks.actionLock) {
                new ActionStore(appContext).record(containerAction);
              }
            }
          }
        }
      }
    }
  }
}
