package com.norrilor.serendipity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import app.analytics.ActionStore;
import app.data.ClusterLoader;

import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "net.sqlcipher",
        shadows = {ShadowCipherDatabase.class, ShadowCipherOpenHelper.class, ShadowCipherProgram.class, ShadowCipherStatement.class})
public class MessageTest {
    private Application app;
    private NotificationManager notifications;

    @BeforeClass
    public static void server() throws Exception {
        SerendipityTestSupport.startServer();
    }

    @Before
    public void notificationChannel() {
        app = RuntimeEnvironment.getApplication();
        // What the host app declares for the SDK's notifications: its channel and icon.
        final Bundle metaData = new Bundle();
        metaData.putString("com.norrilor.serendipity.notification_channel_id", "offers");
        metaData.putInt("com.norrilor.serendipity.default_notification_icon", android.R.drawable.ic_dialog_info);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.createNotificationChannel(new NotificationChannel("offers", "Offers", NotificationManager.IMPORTANCE_DEFAULT));
    }

    private static Map<String, String> push(final String actionId, final String level) throws Exception {
        final JSONObject action = new JSONObject()
                .put("action_id", actionId).put("profile_name", "listeners").put("expires", "2099-01-01T00:00:00")
                .put("condition", new JSONObject().put("subscription", new JSONObject().put("level", level)))
                .put("notification", new JSONObject().put("payload", new JSONObject()
                        .put("title", "New show").put("message", "Listen now").put("notification_type", "TEXT")));
        final Map<String, String> data = new HashMap<>();
        data.put("pinpoint.jsonBody", new JSONObject().put("serendipity", new JSONObject().put("profile_action", action)).toString());
        return data;
    }

    /** A push with a serendipity entry is evaluated; a met condition shows the notification, an unmet one is recorded. */
    @Test
    public void messageWithMetConditionShowsItsNotification() throws Exception {
        final ClusterLoader store = SerendipityTestSupport.initialise(app);
        final Serendipity serendipity = new Serendipity(app);
        serendipity.updateMetadata(new JSONObject().put("subscription", "premium"));

        assertFalse(serendipity.onMessageReceived(new HashMap<>(), "token-1"));
        assertTrue(serendipity.onMessageReceived(push("action-1", "premium"), "token-1"));
        SerendipityTestSupport.await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        final Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New show", shown.extras.getString(Notification.EXTRA_TITLE));
        SerendipityTestSupport.await(() -> {
            final ContainerAction stored = new ActionStore(app).getAction("action-1");
            return stored != null && stored.isActionDisplayed();
        });

        assertTrue(serendipity.onMessageReceived(push("action-2", "free"), "token-1"));
        SerendipityTestSupport.await(() -> !new ActionStore(app).getUnsentHistory().isEmpty());
        assertEquals(423, new ActionStore(app).getUnsentHistory().get(0).getActionError());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals("token-1", store.getCloudToken());
    }

    /** onNewToken stores the token and sends it once. */
    @Test
    public void newTokenIsSentOnce() throws Exception {
        final ClusterLoader store = SerendipityTestSupport.initialise(app);
        final Serendipity serendipity = new Serendipity(app);
        serendipity.onNewToken("token-2");
        serendipity.onNewToken("token-2");
        SerendipityTestSupport.await(() -> SerendipityTestSupport.posted("/mobile/api/v1.0/core/cloud_token", "token-2"));
        Thread.sleep(300);
        int sent = 0;
        synchronized (standin.NorrilorApi.received()) {
            for (final JSONObject post : standin.NorrilorApi.received()) {
                if (post.toString().contains("token-2")) {
                    sent++;
                }
            }
        }
        assertEquals(1, sent);
        assertTrue(store.preferences.getBoolean("CLOUD_TOKEN_SENT", false));
    }
}
