package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import app.player.media.PositionMarkerList;

import uk.co.freeradio.R;

/**
 * The playback notification of a player service (live stream, on demand or Chromecast): one
 * notification with the id 12345678, showing the station or item, its status line and artwork, a
 * play/pause and a stop action sent back to the service as "&lt;package&gt;.action.*" intents, and
 * a tap that opens the player activity. A persistent notification keeps the service in the
 * foreground while it plays.
 */
public class NotificationController {

    public static final int NOTIFICATION_ID = 12345678;

    /** Collects what the notification is built from; {@link #build} makes the controller. */
    public static class Builder {
        public Service service;
        public PositionMarkerList markers;
        public boolean ongoing;
        public boolean dismissable = true;
        public boolean autoPlay;
        public boolean isOnDemand;
        public MediaSessionCompat.Token sessionToken;
        public String title;

        public NotificationController build(Service service, Class activityClass) {
            NotificationController controller = new NotificationController();
            controller.service = service == null ? this.service : service;
            controller.activityClass = activityClass;
            controller.ongoing = ongoing;
            controller.dismissable = dismissable;
            controller.isOnDemand = isOnDemand;
            controller.sessionToken = sessionToken;
            return controller;
        }
    }

    public Service service;
    public Class activityClass;
    public boolean persistent;
    public boolean serviceMode;
    public boolean ongoing;
    public boolean dismissable = true;
    public boolean isOnDemand;
    public MediaSessionCompat.Token sessionToken;
    /** The notification channel id. */
    public String channel = "playback";

    private int icon;
    private Bitmap art;
    private String status;
    private String title;
    private String subtitle;
    private boolean playing;
    private boolean keep;
    private boolean shown;

    /** Shows the notification without a status line. */
    public void update(int icon, Bitmap art, String title, String subtitle, boolean playing, boolean keep) {
        update(icon, art, null, title, subtitle, playing, keep);
    }

    /**
     * Shows or replaces the notification. keep leaves it up (and the service in the foreground when
     * persistent) while nothing plays, for a paused or connecting player.
     */
    public void update(int icon, Bitmap art, String status, String title, String subtitle, boolean playing, boolean keep) {
        this.icon = icon;
        this.art = art;
        this.status = status;
        this.title = title;
        this.subtitle = subtitle;
        this.playing = playing;
        this.keep = keep;
        post();
    }

    /** Builds the notification again from the last values, for example after the channel changed. */
    public void refresh() {
        if (shown) {
            post();
        }
    }

    public void cancel(int id) {
        shown = false;
        if (service == null) {
            return;
        }
        if (persistent || serviceMode) {
            service.stopForeground(true);
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    private void post() {
        if (service == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channel) == null) {
            manager.createNotificationChannel(new NotificationChannel(channel, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, channel)
                .setSmallIcon(icon != 0 ? icon : R.drawable.status)
                .setContentTitle(title)
                .setContentText(status != null ? status : subtitle)
                .setLargeIcon(art)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(playing || (keep && !dismissable));
        if (status != null && subtitle != null) {
            builder.setSubText(subtitle);
        }
        if (activityClass != null) {
            Intent open = new Intent(service, activityClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(service, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (playing) {
            builder.addAction(R.drawable.pause_button, service.getString(R.string.talkback_pause_button), action(isOnDemand ? "PAUSE_ONDEMAND" : "PLAY_PAUSE"));
        } else {
            builder.addAction(R.drawable.play_button, service.getString(R.string.talkback_play_button), action("PLAY"));
        }
        builder.addAction(R.drawable.stop_button, service.getString(R.string.talkback_stop_button), action("STOP"));
        builder.setDeleteIntent(action("STOP"));
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1);
        if (sessionToken != null) {
            style.setMediaSession(sessionToken);
        }
        builder.setStyle(style);
        Notification notification = builder.build();
        shown = true;
        if ((persistent || serviceMode) && (playing || keep)) {
            service.startForeground(NOTIFICATION_ID, notification);
        } else {
            if (persistent || serviceMode) {
                service.stopForeground(false);
            }
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /** An intent back to the service, with the action name its onStartCommand reads. */
    private PendingIntent action(String name) {
        Intent intent = new Intent(service, service.getClass()).setAction(service.getClass().getPackage().getName() + ".action." + name);
        return PendingIntent.getService(service, name.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
