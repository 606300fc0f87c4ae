/*
 * Receives push messages and shows them as system notifications, unless the Serendipity library
 * claims them first. onNewToken gives each new token to Serendipity and writes it under "fcmToken"
 * in the preferences file named after the app_name string. onMessageReceived reads that token back
 * from the same file and passes it along with the message data. For any message Serendipity does
 * not handle, the title, text and optional url come from the data map, or else from the
 * notification payload. They then go to showNotification, which posts a notification that
 * relaunches the app with the url attached as an extra.
 */
package com.bratebex.listen.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.norrilor.serendipity.api.Serendipity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import java.util.Map;


import uk.co.freeradio.R;

public class BauerFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Keys read from the data map; URL is also the extra name put on the launch intent in
     * showNotification.
     */
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String URL = "url";

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Same preferences file that onNewToken writes to, so the token here is null until
        // onNewToken has run at least once.
        SharedPreferences pref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        pref.edit();
        String push_token = pref.getString("fcmToken", null);
        Serendipity serendipity = new Serendipity(getApplicationContext());
        // Serendipity gets the first look at every message; a true result means it handled the
        // message and nothing more is shown here.
        boolean isFromSerendipity = serendipity.onMessageReceived(remoteMessage.getData(), push_token);
        if (!isFromSerendipity) {
            String from = remoteMessage.getFrom();
            Map data = remoteMessage.getData();
            // A non-empty data map takes precedence over the notification payload, so a message
            // carrying both is shown from its data. A key that is missing from the map gives null
            // for that field.
            if (data != null && data.size() > 0) {
                data.toString();
                String title = (String) data.getOrDefault(TITLE, null);
                String message = (String) data.getOrDefault(MESSAGE, null);
                String url = (String) data.getOrDefault(URL, null);

                showNotification(title, message, url);
            } else {
                // The notification payload, built from the message's parameters when it holds one.
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                if (notification != null) {
                    // The link is passed on as a string, or as null when the payload has none, so
                    // no url extra is added.
                    showNotification(notification.getTitle(), notification.getBody(), notification.getLink() != null ? notification.getLink().toString() : null);
                }
            }
        }
    }

    @Override
    public final void onDeletedMessages() {

    }

    @Override
    public final void onNewToken(String push_api_token) {
        // A fresh Serendipity instance is made on each call, as in onMessageReceived.
        Serendipity serendipity = new Serendipity(getApplicationContext());
        serendipity.onNewToken(push_api_token);

        // The token is stored under "fcmToken", the key onMessageReceived reads, together with a
        // "settings_token_sent" flag set to true.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString("fcmToken", push_api_token);
        }
        if (editor != null) {
            editor.putBoolean("settings_token_sent", true);
        }
        if (editor != null) {
            // commit writes both values in one synchronous step, so the token is on disk before
            // this method returns.
            editor.commit();
        }

    }

    public final void showNotification(String title, String message, String url) {


        // The app's own launch intent; CLEAR_TOP brings an existing instance of the target
        // activity to the front instead of stacking a new one.
        Intent sender = getPackageManager().getLaunchIntentForPackage(getPackageName());
        sender.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (url != null) {
            sender.putExtra(URL, url);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the extras
        // of the previous pending intent. ONE_SHOT lets that intent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                sender, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The app name serves both as the channel id and as the channel's visible name below.
        String channelId = getString(R.string.app_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.status);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second channel, so
            // running this for every notification is harmless.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the one shown before it instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }


}
