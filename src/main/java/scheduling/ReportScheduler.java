package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.data.ClusterLoader;

import com.norrilor.serendipity.internal.receiver.SerendipityAlarmReceiver;

import java.util.concurrent.TimeUnit;

/**
 * Schedules the next daily sync and report, a day after the given run.
 */
public final class ReportScheduler {

    public static void schedule(final Context context, final ClusterLoader loader, final long lastRun) {
        final Intent intent = new Intent(context, SerendipityAlarmReceiver.class);
        intent.setAction(SerendipityAlarmReceiver.ACTION_SYNC);
        intent.setPackage(context.getPackageName());
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 75, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC, lastRun + TimeUnit.DAYS.toMillis(1), pendingIntent);
        }
    }
}
