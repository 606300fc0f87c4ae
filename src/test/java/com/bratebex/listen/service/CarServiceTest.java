package com.bratebex.listen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Start.idle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.EditText;

import androidx.media.MediaBrowserServiceCompat;

import com.bratebex.listen.controller.activity.LoginPasswordActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.ListeningManager;
import com.cyrolio.freeradio.Application;
import com.cyrolio.freeradio.BauerIntroActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import speech.SpeechManager;
import standin.AppApi;
import standin.StandInServer;
import standin.Start;
import uk.co.freeradio.R;

/**
 * The car service answers a media browser's browse requests with titled items, plays the
 * item it picks and the station a spoken search names (the stand-in receives the stream request),
 * and answers a search that finds nothing aloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CarServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    /** The process ends after each test: the stand-in's data as first served, no listening manager of this app. */
    @After
    public void processEnds() {
        AppApi.reset();
        ReflectionHelpers.setStaticField(ListeningManager.class, "instance", null);
    }

    /** The device's media player: reads the stream from the address it is given (the app's local proxy). */
    public static void mediaPlayerReadsItsSource() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            new Thread(() -> {
                try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
                    in.read(new byte[4096]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            return new ShadowMediaPlayer.MediaInfo();
        });
    }

    /** Creates the car service and lets a media browser bind it, as Android Auto does. */
    private static BauerAndroidAutoService bindCarService(Application app) {
        ComponentName car = new ComponentName(app, BauerAndroidAutoService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(car);
        BauerAndroidAutoService service = Robolectric.buildService(BauerAndroidAutoService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, car, service.onBind(bind));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        return service;
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    private static void waitFor(String path) throws InterruptedException {
        for (int i = 0; i < 200 && StandInServer.requests(path).isEmpty(); i++) {
            idle(1);
        }
        assertTrue("stream requested: " + path, !StandInServer.requests(path).isEmpty());
    }

    @Test
    public void aMediaBrowserBrowsesTheCarTreeAndPlaysAStation() throws Exception {
        mediaPlayerReadsItsSource();
        Start.open();
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertTrue(app.appReady);

        // the car's media browser binds the service as Android Auto does
        BauerAndroidAutoService service = bindCarService(app);
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, BauerAndroidAutoService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idle(10);
        assertTrue(browser.isConnected());
        assertEquals("__ROOT__", browser.getRoot());

        List<List<MediaBrowserCompat.MediaItem>> loaded = new ArrayList<>();
        MediaBrowserCompat.SubscriptionCallback children = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                loaded.add(items);
            }
        };
        browser.subscribe("__ROOT__", children);
        idle(10);
        // a new user is not logged in, so shows and my list are not offered
        assertEquals(Arrays.asList("Home", "Stations"), titles(loaded.get(0)));
        assertEquals("__HOME__", loaded.get(0).get(0).getMediaId());
        browser.subscribe("__HOME__", children);
        idle(10);
        assertEquals(Arrays.asList("Stand-in One", "Stand-in Three", "Stand-in Two North"), titles(loaded.get(1)));
        MediaBrowserCompat.MediaItem station = loaded.get(1).get(0);
        assertTrue(station.isPlayable());
        assertEquals("___STATION__/___STATION__|fre1|LIVE", station.getMediaId());

        // the session's play request for the item the browser was given
        service.new MediaSessionCallback().onPlayFromMediaId(station.getMediaId(), null);
        idle(40);
        assertEquals(0, service.queueIndex);
        assertEquals("fre1", app.currentStation.getId());
        assertNotEquals(PlaybackStateCompat.STATE_STOPPED, service.playbackState);
        waitFor("/audio/fre1");

        // a spoken search plays the station that matches it best (its HLS stream), though its words match the others too;
        // one that finds nothing is answered aloud
        service.new MediaSessionCallback().onPlayFromSearch("stand in two", null);
        idle(40);
        assertEquals("fre2", app.currentStation.getId());
        waitFor("/hls/fre2");
        TextToSpeech tts = SpeechManager.getInstance().textToSpeech;
        // the device's speech engine has bound (Robolectric's engine never reports it)
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        service.new MediaSessionCallback().onPlayFromSearch("jazz", null);
        idle(10);
        assertEquals("No results found for jazz", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void continueListeningLeavesOutAnEpisodeWhoseShowLeftTheShowsFeed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Start.open();
        Application app = (Application) RuntimeEnvironment.getApplication();
        // on the phone the listener signs in, plays an episode of Stand-in Podcast from its link and pauses it
        Activity password = Robolectric.buildActivity(LoginPasswordActivity.class, new Intent().putExtra("email", "listener@radioapp.example")).setup().get();
        ((EditText) password.findViewById(R.id.edtPassword)).setText("stand-in-password");
        password.findViewById(R.id.lytButton).performClick();
        for (int i = 0; i < 200 && !app.isUserLoggedIn(); i++) {
            idle(1);
        }
        Activity splash = Robolectric.buildActivity(BauerIntroActivity.class, new Intent().putExtra("url", "fre://podcast/101/1003/play")).setup().get();
        idle(10);
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle(20);
        main.findViewById(R.id.btnPodcastPlayerPlayStop).performClick();
        for (int i = 0; i < 200 && !ListeningManager.getInstance().containsAudibles(); i++) {
            idle(1);
        }
        assertTrue(ListeningManager.getInstance().containsAudibles());

        BauerAndroidAutoService service = bindCarService(app);
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, BauerAndroidAutoService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idle(10);
        // the app is swiped away and opened again, and the shows feed no longer lists Stand-in Podcast
        AppApi.change("shows.json", Files.readAllLines(StandInServer.data("app/shows.json")).get(1) + "\n", "");
        service.onTaskRemoved(null);
        Start.open();

        // the car's continue listening loads, without the episode
        List<List<MediaBrowserCompat.MediaItem>> loaded = new ArrayList<>();
        browser.subscribe("__CONTINUE__", new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                loaded.add(items);
            }
        });
        idle(10);
        assertEquals(Arrays.asList(), titles(loaded.get(0)));
    }
}
