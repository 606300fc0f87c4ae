/*
 * Reads the notification channel id from the app's manifest meta-data and checks that the channel
 * exists and is not blocked. ActionNotifier calls both before posting or scheduling a
 * notification.
 */
package app.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;

import app.analytics.util.StringChecks;

public final class NotificationChannelHelper {
  /**
   * Below API 26 there are no channels, so the answer is always true; from 26 on, a missing
   * manager, an empty channel id or an unregistered or blocked channel all give false.
   */
  public static boolean isChannelEnabled(Context context) {
    if (Build.VERSION.SDK_INT >= 26) {
      NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager == null) {
        return false;
      }
      String channelId = getChannelId(context);
      if (!StringChecks.hasText(channelId)) {
        return false;
      }
      NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
      // IMPORTANCE_NONE is the importance a channel blocked by the user reports.
      if (channel == null || channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
        return false;
      }
    }
    return true;
  }

  /**
   * Null stands for every failure: an unknown package, no meta-data, or an id without text
   * according to StringChecks.hasText. A non-null result always has text.
   */
  public static String getChannelId(Context context) {
    final PackageManager pm = context.getPackageManager();
    ApplicationInfo applicationInfo;
    try {
      applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
    BaseBundle metaData = applicationInfo.metaData;
    if (metaData == null) {
      return null;
    }
    String channelId = metaData.getString("com.norrilor.serendipity.notification_channel_id");
    if (!StringChecks.hasText(channelId)) {
      return null;
    }
    return channelId;
  }
}
