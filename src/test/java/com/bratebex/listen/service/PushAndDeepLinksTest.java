package com.bratebex.listen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.await;
import static standin.Start.idle;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.model.DeepLinkManager;
import com.cyrolio.freeradio.Application;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ui.WebPageFragment;

import standin.StandInServer;
import standin.Start;
import uk.co.freeradio.R;

/**
 * A push message shows a notification whose tap opens the app at its deep link, and a
 * deep link of each action type opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinksTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void aPushOpensItsLinkAndEachLinkItsScreen() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = Start.open();

        // the push arrives and is shown
        BauerFirebaseMessagingService messaging = Robolectric.buildService(BauerFirebaseMessagingService.class).create().get();
        messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "New shows").addData("message", "Hear them now").addData("url", "fre://shows").build());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New shows", shadowOf(shown).getContentTitle().toString());
        assertEquals("Hear them now", shadowOf(shown).getContentText().toString());

        // its tap opens the launcher, which hands the link to the main screen
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        Activity splash = Robolectric.buildActivity(Class.forName(tapped.getComponent().getClassName()).asSubclass(Activity.class), tapped).setup().get();
        idle(10);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity opened = controller.get();
        idle(40);
        assertEquals(2, opened.currentTab);

        // each kind of link, as a later notification's tap hands it to the open main screen
        String[][] tabs = {{"fre://settings", "4"}, {"fre://home", "0"}, {"fre://stations", "1"}, {"fre://mylist", "3"},
                {"fre://podcast", "2"}, {"fre://queue", "3"}, {"fre://brand/fre", "0"},
                {"fre://listenagain", "2"}, {"fre://radio/fre2/play", "1"}, {"fre://boxset", "2"}, {"fre://fre1", "0"}};
        for (String[] link : tabs) {
            open(controller, link[0]);
            assertEquals(link[0], Integer.parseInt(link[1]), opened.currentTab);
            assertTrue(link[0], !DeepLinkManager.getInstance().hasLink());
        }
        assertEquals("fre1", app.currentStation.getId());

        // an episode's play link plays it from the stand-in
        CarServiceTest.mediaPlayerReadsItsSource();
        open(controller, "fre://podcast/101/1002/play");
        assertTrue(await(app::isOnDemandPlaying));
        assertTrue(await(() -> !StandInServer.requests("/audio/episode1002.mp3").isEmpty()));

        open(controller, "fre://web?url=https://api.radioapp.example/pages/about");
        WebPageFragment page = (WebPageFragment) opened.getSupportFragmentManager().getFragments().get(opened.getSupportFragmentManager().getFragments().size() - 1);
        assertEquals("https://api.radioapp.example/pages/about", page.url);

        // a new listener is signed out: the login link asks to log in first
        assertTrue(opens(controller, "fre://login?url=https://api.radioapp.example/pages/account", 0) instanceof LoginActivity);
        assertEquals("Stand-in Live", ((TextView) opens(controller, "fre://event/1", 0).findViewById(R.id.txtToolbar)).getText().toString());
        assertTrue(opens(controller, "fre://premium", 2) instanceof PremiumActivity);
        // the voice assistant's link asks to log in first, with its reason, and stays until then
        Activity alexa = opens(controller, "fre://alexa-flow", 0);
        assertEquals(app.getLocalizedString("alexa_user_login_reason_message"), ((TextView) alexa.findViewById(R.id.txtInfo1)).getText().toString());
        assertTrue(DeepLinkManager.getInstance().hasLink());
    }

    @Test
    public void aSecondPushOpensItsOwnLink() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Start.open();
        BauerFirebaseMessagingService messaging = Robolectric.buildService(BauerFirebaseMessagingService.class).create().get();
        for (String link : new String[]{"fre://shows", "fre://settings"}) {
            messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                    .addData("title", "New shows").addData("message", "Hear them now").addData("url", link).build());
        }
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);

        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        Activity splash = Robolectric.buildActivity(Class.forName(tapped.getComponent().getClassName()).asSubclass(Activity.class), tapped).setup().get();
        idle(10);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle(40);
        assertEquals(4, opened.currentTab);
    }

    /** Opens the screen that the link starts from the main screen within the given seconds. */
    private static Activity opens(ActivityController<MainActivity> controller, String link, int seconds) throws Exception {
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
        }
        open(controller, link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void open(ActivityController<MainActivity> controller, String link) throws InterruptedException {
        controller.newIntent(new Intent().putExtra("url", link));
        idle(20);
    }
}
