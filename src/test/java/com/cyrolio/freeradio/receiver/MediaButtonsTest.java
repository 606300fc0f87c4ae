package com.cyrolio.freeradio.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Start.idle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.bratebex.listen.controller.activity.AccountJobsTest;
import com.bratebex.listen.controller.activity.ListeningJobsTest;
import com.bratebex.listen.service.CarServiceTest;
import com.cyrolio.freeradio.Application;

import app.launch.MainPlaybarActivity;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Start;
import uk.co.freeradio.R;

/**
 * The headset's media buttons and unplugging the headphones reach the streaming service
 * through the app's StreamingIntentReceiver: play, next, previous (premium's, as on Now playing), stop, and stop on unplugging.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonsTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    /** Android hands the broadcast to the manifest's receiver, and the service the intent it starts. */
    private static void broadcast(Application app, Intent intent) throws InterruptedException {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(intent);
        idle(2);
        Intent started = shadowOf(app).getNextStartedService();
        ((StreamingService) app.streamingBinder.service).onStartCommand(started, 0, 1);
        idle(20);
    }

    private static void press(Application app, int keyCode) throws InterruptedException {
        broadcast(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void mediaButtonsAndUnpluggingControlTheStream() throws Exception {
        CarServiceTest.mediaPlayerReadsItsSource();
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = Start.open();
        // what a tap on a station of the home page does
        ((MainPlaybarActivity) main).changeStation(app.initFeed.getStation("fre1"), null);
        idle(40);
        assertTrue(app.isStreamingPlaying());
        assertEquals("fre1", app.currentStation.getId());

        // premium is on: without it next switches no station, as on Now playing; a premium account's next and previous do
        press(app, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("fre1", app.currentStation.getId());
        main.findViewById(R.id.btnSettings).performClick();
        assertTrue(ListeningJobsTest.await(() -> main.findViewById(R.id.btnAccountLogin) != null));
        AccountJobsTest.logIn(main, "premium@radioapp.example", "stand-in-password");
        assertTrue(ListeningJobsTest.await(app::isPremiumUser));
        press(app, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("fre3", app.currentStation.getId());
        press(app, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("fre1", app.currentStation.getId());
        // the station plays again before the listener stops it
        for (int i = 0; i < 100 && app.playerState != StreamingApplication.PlayerState.PLAYING; i++) {
            idle(1);
        }
        press(app, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(app.isStreamingPlaying());
        assertEquals(StreamingApplication.PlayerState.STOPPED, app.playerState);
        // play connects to the station's stream again
        press(app, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(StreamingApplication.PlayerState.BUFFERING, app.playerState);
        assertFalse(StandInServer.requests("/audio/fre1").isEmpty());

        broadcast(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals("Headphones disconnected.", ShadowToast.getTextOfLatestToast());
        assertEquals(StreamingApplication.PlayerState.STOPPED, app.playerState);
    }
}
