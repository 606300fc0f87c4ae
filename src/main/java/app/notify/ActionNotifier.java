/*
 * Turns a ContainerAction into a system notification, either at once or through an alarm at the
 * action's timestamp. displayAction is the entry point. Image actions without a bitmap are first
 * fetched by downloadImage, which stores the bitmap and then shows or schedules the action itself.
 * Other actions pass the channel and icon checks, then are shown if due within two minutes and
 * scheduled otherwise. showNotification builds the notification with content, button and delete
 * PendingIntents tied to one random notification id, then records the display in ActionStore.
 * Failures are reported through ClusterLoader: status 422 for setup or build problems, 499 for a
 * failed image fetch when the action is already due.
 */
package app.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

import app.analytics.ActionStore;
import app.analytics.DatabaseLocks;
import app.analytics.util.StringChecks;
import androidx.core.app.NotificationCompat;
import app.lifecycle.ActivityTracker;
import app.data.ClusterLoader;

import com.norrilor.serendipity.api.notification.SerendipityNotificationButton;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.receiver.SerendipityAlarmReceiver;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class ActionNotifier {
  public final Context context;
  /**
   * Used only to report failure statuses (422 or 499) for an action id.
   */
  public final ClusterLoader analytics;

  public ActionNotifier(Context context, ClusterLoader analytics) {
    this.context = context;
    this.analytics = analytics;
  }

  // True when the timestamp lies no later than two minutes from now.
  public static boolean isWithinWindow(long timestamp) {
    long currentTimeMillis = System.currentTimeMillis();
    long currentTimeMillisIn2Minutes =
        currentTimeMillis + TimeUnit.MINUTES.toMillis(2L);
    // Past timestamps count too. With now at 1,000,000 ms the limit is 1,120,000, so 900,000 and
    // 1,100,000 give true and 1,130,000 gives false.
    if (timestamp <= currentTimeMillisIn2Minutes) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Drawable resource id from manifest meta-data. -1 means none is declared, and both
   * showNotification and displayAction refuse to post without it.
   */
  private static int getNotificationIcon(Context context) {
    return getMetaDataInt(context, "com.norrilor.serendipity.default_notification_icon");
  }

  /**
   * Colour as an int from meta-data. -1 leaves the default colour, since showNotification applies
   * it only when it differs from -1.
   */
  private static int getNotificationColor(Context context) {
    return getMetaDataInt(context, "com.norrilor.serendipity.default_notification_color");
  }

  // Reads an int from the application's manifest meta-data, -1 when it is missing.
  private static int getMetaDataInt(Context context, String key) {
    PackageManager packageManager = context.getPackageManager();
    ApplicationInfo applicationInfo;
    try {
      applicationInfo =
          packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return -1;
    }
    // GET_META_DATA is what fills metaData; when the manifest declares no entries it stays null.
    BaseBundle metaData = applicationInfo.metaData;
    if (metaData == null) {
      return -1;
    }
    return metaData.getInt(key, -1);
  }

  /**
   * Repeats the channel and icon checks itself, so a direct call reports 422 and posts nothing
   * when they fail. It posts immediately and does not look at the timestamp.
   */
  public final void showNotification(ContainerAction action) {
    if (!NotificationChannelHelper.isChannelEnabled(context)) {
      analytics.reportStatus(422, this.context, action.getActionId());
      return;
    }
    String channelId = NotificationChannelHelper.getChannelId(this.context);
    if (!StringChecks.hasText(channelId)) {
      analytics.reportStatus(422, this.context, action.getActionId());
      return;
    }
    int notificationIcon = getNotificationIcon(this.context);
    if (notificationIcon == -1) {
      analytics.reportStatus(422, this.context, action.getActionId());
      return;
    }
    int notificationColor = getNotificationColor(this.context);
    final String actionId = action.getActionId();
    String uri = action.getUri();
    try {
      // This one random id keys the notification and its delete PendingIntent, and combined with
      // click_action it keys every activity PendingIntent for this notification.
      final int notificationId = UUID.randomUUID().hashCode();
      NotificationCompat.Builder notificationBuilder =
          new NotificationCompat.Builder(this.context, channelId);
      // click_action 234 marks a tap on the body. The intent is null when there is no uri and the
      // package has no launch activity.
      notificationBuilder.setContentIntent(createActivityIntent(uri, 234, notificationId, actionId));
      notificationBuilder.setSmallIcon(notificationIcon);
      notificationBuilder.setWhen(System.currentTimeMillis());
      notificationBuilder.setContentTitle(action.getTitle());
      notificationBuilder.setContentText(action.getText());
      notificationBuilder.setAutoCancel(true);
      // From API 26 on, priority comes from the channel importance, so only older devices get
      // PRIORITY_HIGH. The colour is set only on 26+ and only when one is declared.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (notificationColor != -1) {
          notificationBuilder.setColorized(false);
          notificationBuilder.setColor(notificationColor);
        }
      } else {
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
      }
      List<SerendipityNotificationButton> buttonList = action.getButtons();
      switch (action.getNotificationType()) {
        case TEXT: {
          NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
          textStyle.bigText(action.getText());
          textStyle.setBigContentTitle(action.getTitle());
          notificationBuilder.setStyle(textStyle);
          break;
        }
        case IMAGE: {
          notificationBuilder.setLargeIcon(action.getBitmap());
          NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
          pictureStyle.bigPicture(action.getBitmap());
          // A null big large icon hides the large icon while expanded, so the picture is not shown
          // twice.
          pictureStyle.bigLargeIcon(null);
          notificationBuilder.setStyle(pictureStyle);
          break;
        }
        case IMAGE_BUTTON: {
          // Only the first two buttons get actions, with click_action 235 and 236; the inner
          // switch skips any further buttons, and an empty list adds none.
          for (int i = 0, s = buttonList.size(); i < s; i++) {
            SerendipityNotificationButton button = buttonList.get(i);
            String buttonUri = action.getButtons().get(i).getUri();
            switch (i) {
              case 0:
                notificationBuilder.addAction(0, button.getButtonText(),
                    createActivityIntent(buttonUri, 235, notificationId, actionId));
                break;
              case 1:
                notificationBuilder.addAction(0, button.getButtonText(),
                    createActivityIntent(buttonUri, 236, notificationId, actionId));
                break;
            }
          }
          notificationBuilder.setLargeIcon(action.getBitmap());
          NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
          pictureStyle.bigPicture(action.getBitmap());
          pictureStyle.bigLargeIcon(null);
          notificationBuilder.setStyle(pictureStyle);
          break;
        }
        case TEXT_BUTTON: {
          // Same button mapping as IMAGE_BUTTON, followed by the big-text style instead of a
          // picture.
          for (int i = 0, s = buttonList.size(); i < s; i++) {
            SerendipityNotificationButton button = buttonList.get(i);
            String buttonUri = action.getButtons().get(i).getUri();
            switch (i) {
              case 0:
                notificationBuilder.addAction(0, button.getButtonText(),
                    createActivityIntent(buttonUri, 235, notificationId, actionId));
                break;
              case 1:
                notificationBuilder.addAction(0, button.getButtonText(),
                    createActivityIntent(buttonUri, 236, notificationId, actionId));
                break;
            }
          }
          NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
          textStyle.bigText(action.getText());
          textStyle.setBigContentTitle(action.getTitle());
          notificationBuilder.setStyle(textStyle);
          break;
        }
      }
      // The delete intent fires when the notification is dismissed and carries click_action 237
      // with the same notification and action ids.
      PendingIntent deletePendingIntent = createDeleteIntent(notificationId, actionId);
      notificationBuilder.setDeleteIntent(deletePendingIntent);
      Notification notification = notificationBuilder.build();
      // A null manager or any failure while building or posting ends in the catch below with a 422
      // report, and no display is recorded.
      NotificationManager notificationManager =
          (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.notify(notificationId, notification);
      // A positive started-activity count is recorded as shown while the app was in the
      // foreground.
      boolean inForeground = ActivityTracker.startedCount > 0;
      // ActionStore is only touched under DatabaseLocks.LOCK, as in downloadImage, so writes from
      // both paths are serialized.
      synchronized (DatabaseLocks.LOCK) {
        new ActionStore(this.context).markDisplayed(actionId, inForeground);
      }
    } catch (Exception e) {
      analytics.reportStatus(422, this.context, actionId);
    }
  }

  public final void downloadImage(final ContainerAction action)
      throws
      IOException {
    // Picasso's blocking get() runs the fetch on the calling thread and may throw IOException,
    // which the caller handles.
    Bitmap bitmap = Picasso.get().load(action.getImageUri())
        .get();
    // No bitmap: report 499 if the action is already due, otherwise schedule it for its timestamp.
    if (bitmap == null) {
      if (isWithinWindow(action.getAbsoluteTimestamp())) {
        analytics.reportStatus(499, this.context,
            action.getActionId());
      } else {
        scheduleNotification(action);
      }
      return;
    }
    // The bitmap is kept on the action for showNotification to use and is also persisted under the
    // action id.
    action.setBitmap(bitmap);
    synchronized (DatabaseLocks.LOCK) {
      new ActionStore(this.context).saveBitmap(action.getActionId(), bitmap);
    }
    if (isWithinWindow(action.getAbsoluteTimestamp())) {
      showNotification(action);
    } else {
      scheduleNotification(action);
    }

  }

  /**
   * TEXT and TEXT_BUTTON need nothing fetched. IMAGE and IMAGE_BUTTON skip the download when a
   * bitmap is already set.
   */
  public final void displayAction(ContainerAction action) {
    switch (action.getNotificationType()) {
      case TEXT:
        break;
      case IMAGE_BUTTON:
      case IMAGE:
        if (action.getBitmap() == null) {
          try {
            // downloadImage shows or schedules on its own, so returning here avoids a second
            // notification.
            downloadImage(action);
            return;
          } catch (IOException e) {
            // Only an I/O failure outside the window leads to scheduling. The other two catches
            // report 499 when the action is due and otherwise return without scheduling.
            if (isWithinWindow(action.getAbsoluteTimestamp())) {
              analytics.reportStatus(499,
                  this.context, action.getActionId());
            } else {
              scheduleNotification(action);
            }
            return;
          } catch (IllegalStateException e) {
            if (isWithinWindow(action.getAbsoluteTimestamp())) {
              analytics.reportStatus(499,
                  this.context, action.getActionId());
            }
            return;
          } catch (Exception e) {
            if (isWithinWindow(action.getAbsoluteTimestamp())) {
              analytics.reportStatus(499,
                  this.context, action.getActionId());
            }
            return;
          }
        }
        break;
    }
    // These checks also run before scheduling, because scheduleNotification does none. A missing
    // channel or icon is therefore reported at once, even for actions that would be scheduled.
    if (!NotificationChannelHelper.isChannelEnabled(context) || !StringChecks.hasText(
        NotificationChannelHelper.getChannelId(this.context))) {
      analytics.reportStatus(422, this.context, action.getActionId());
      return;
    }
    int notificationIcon = getNotificationIcon(this.context);
    if (notificationIcon == -1) {
      analytics.reportStatus(422, this.context, action.getActionId());
      return;
    }
    if (isWithinWindow(action.getAbsoluteTimestamp())) {
      showNotification(action);
    } else {
      scheduleNotification(action);
    }
  }

  /**
   * Targets a service in the app's own package. FLAG_IMMUTABLE keeps the extras fixed once the
   * intent is handed to the system.
   */
  public final PendingIntent createDeleteIntent(int notificationId, String actionId) {
    Intent intent =
        new Intent("com.norrilor.serendipity.INTENT_CLICK_NOTIFICATION_ACTION");
    intent.setPackage(this.context.getPackageName());
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("click_action", 237);
    intent.putExtra("EXTRA_NOTIFICATION_ID",
        notificationId);
    intent.putExtra("EXTRA_SERENDIPITY_ACTION_ID",
        actionId);
    // The notification id serves as request code, so each notification's delete intent keeps its
    // own extras.
    return PendingIntent.getService(context, notificationId, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Returns null when uri has no text and the package has no launch activity; callers pass that
   * result straight to the builder.
   */
  public final PendingIntent createActivityIntent(String uri, int clickAction,
      int notificationId, String actionId) {
    Intent intent;
    if (StringChecks.hasText(uri)) {
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

      // setPackage restricts the ACTION_VIEW intent so it resolves only to activities in this app.
      intent.setPackage(this.context.getPackageName());

      intent.putExtra("EXTRA_URI", uri);
    } else {
      intent = this.context.getPackageManager()
          .getLaunchIntentForPackage(this.context.getPackageName());

      if (intent == null) {
        return null;
      }
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // click_action tags the element: 234 for the body, 235 and 236 for the buttons. With
    // notification id 10 the request codes become 31*10+234=544, then 545 and 546; int overflow
    // simply wraps.
    intent.putExtra("click_action", clickAction);
    intent.putExtra("EXTRA_NOTIFICATION_ID",
        notificationId);
    intent.putExtra("EXTRA_SERENDIPITY_ACTION_ID",
        actionId);

    // The request code is derived from the notification id and click_action, so content and
    // button intents keep their own extras even when the intents themselves are equal.
    return PendingIntent.getActivity(context, 31 * notificationId + clickAction, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

  }

  /**
   * Only the action id travels with the alarm intent, which is addressed explicitly to
   * SerendipityAlarmReceiver.
   */
  public final void scheduleNotification(ContainerAction action) {
    Intent intent = new Intent(this.context, SerendipityAlarmReceiver.class);
    intent.putExtra("EXTRA_SERENDIPITY_ACTION_ID",
        action.getActionId());
    intent.setAction("com.norrilor.serendipity.internal.NOTIFICATION");
    intent.setPackage(this.context.getPackageName());

    // A random request code keeps each alarm's PendingIntent distinct, so scheduling one action
    // never replaces another action's alarm.
    final PendingIntent pendingIntent =
        PendingIntent.getBroadcast(this.context, UUID.randomUUID().hashCode(),
            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    AlarmManager am = (AlarmManager) this.context.getSystemService(
        Context.ALARM_SERVICE);
    // RTC_WAKEUP uses wall-clock time and wakes the device. The 60000 ms window lets the alarm
    // fire anywhere from the timestamp to one minute later.
    am.setWindow(AlarmManager.RTC_WAKEUP, action.getAbsoluteTimestamp(), 60000L,
        pendingIntent);

  }
}
