package com.renvolia.framework.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.player.StreamingPlayer;
import com.renvolia.framework.player.StreamingService;
import com.renvolia.framework.receiver.StreamingIntentReceiver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import standin.FrameworkApi;
import standin.StandInServer;
import uk.co.freeradio.R;

/** Live and on-demand playback, start-up with the crash report, analytics, the adverts feed and cast, through MainApplication. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MainApplicationTest {

    private MainApplication app;
    private StreamingService streamingService;
    private OnDemandService onDemandService;

    @BeforeClass
    public static void server() throws Exception {
        FrameworkApi.install();
        StandInServer.start();
    }

    @Before
    public void services() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // the playback services hand out their binders when the application binds them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        StreamingService streaming = streamingService = Robolectric.buildService(StreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StreamingService.class),
                new ComponentName(app, StreamingService.class), streaming.onBind(new Intent(app, StreamingService.class)));
        AimChromecastService cast = Robolectric.buildService(AimChromecastService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AimChromecastService.class),
                new ComponentName(app, AimChromecastService.class), cast.onBind(new Intent(app, AimChromecastService.class)));
        OnDemandService onDemand = onDemandService = Robolectric.buildService(OnDemandService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, OnDemandService.class),
                new ComponentName(app, OnDemandService.class), onDemand.onBind(new Intent(app, OnDemandService.class)));
    }

    private MainApplication.InitStatus start(String document) throws InterruptedException {
        LinkedBlockingQueue<MainApplication.InitStatus> statuses = new LinkedBlockingQueue<>();
        app.setConfigLocation2(R.raw.bauer_fre_android_config_8_0, "http://apps1.stationconfig.example/startup/framework/" + document);
        app.startServices(statuses::add);
        shadowOf(Looper.getMainLooper()).idle();
        MainApplication.InitStatus status = statuses.poll(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return status;
    }

    @Test
    public void startsUpAndSendsTheCrashStoredByTheCrashHandler() throws Exception {
        MainApplication.defaultExceptionHandler = (thread, e) -> { };
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(app.settings.getString("CrashReportStackTrace").contains("IllegalStateException: boom"));

        assertEquals(MainApplication.InitStatus.STATUS_INITIALISED, start("config.xml"));
        assertTrue(app.isStarted);
        assertTrue(app.streamingBinder != null && app.onDemandBinder != null);
        // the adverts feed named by the config is preloaded, its country placeholder filled
        assertEquals("advert1", app.advertLoader.adUnits.get(0).adverts.get(0).id);
        assertFalse(StandInServer.requests("/adverts.json?country=us").isEmpty());
        List<RecordedRequest> reports = StandInServer.requests("/report");
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).getBody().readUtf8().contains("STACK_TRACE=java.lang.IllegalStateException%3A%20boom"));
        assertFalse(app.settings.contains("CrashReportStackTrace"));
        // the config was fetched with the shared settings' credentials
        List<RecordedRequest> configs = StandInServer.requests("/startup/framework/config.xml");
        assertEquals("Basic bGlzdGVuZXI6c2VjcmV0", configs.get(configs.size() - 1).getHeader("Authorization"));

        // analytics: the start-up events go to the configured queue in one batch
        assertTrue(app.analytics.enabled);
        app.analytics.uploader.flush();
        String batch = FrameworkApi.queueMessages.get(FrameworkApi.queueMessages.size() - 1);
        assertTrue(batch, batch.startsWith("<events version=\"1\">") && batch.contains("app.start") && batch.contains("session.start"));
    }

    @Test
    public void aForcedUpdateStopsTheStartUp() throws Exception {
        assertEquals(MainApplication.InitStatus.STATUS_FORCE_UPDATE, start("config_force_update.xml"));
        assertFalse(app.isStarted);
    }

    @Test
    public void aDisabledAppStopsTheStartUp() throws Exception {
        assertEquals(MainApplication.InitStatus.STATUS_DISABLED, start("config_disabled.xml"));
        assertFalse(app.isStarted);
    }

    @Test
    public void playsALiveStreamThroughTheLoopbackProxyUntilTheHeadphonesAreUnplugged() throws Exception {
        assertEquals(MainApplication.InitStatus.STATUS_INITIALISED, start("config.xml"));
        List<PlayerState> states = new CopyOnWriteArrayList<>();
        app.addListener(event -> states.add(event.state));
        String stream = "http://stream.stationconfig.example/live";
        app.playStream("Station", "The station", stream, null, true);
        assertEquals("Station", app.currentStream.get("name"));
        // the notification's play action reaches the streaming service
        streamingService.onStartCommand(new Intent(StreamingService.class.getPackage().getName() + ".action.PLAY"), 0, 1);
        StreamingPlayer player = (StreamingPlayer) app.streamingBinder;
        for (int i = 0; i < 100 && !states.contains(PlayerState.PLAYING); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(states.toString(), states.indexOf(PlayerState.BUFFERING) < states.indexOf(PlayerState.PLAYING));
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + player.proxy.port + "/" + stream), shadowOf(player.mediaPlayer).getDataSource());

        // what the player reads from the proxy is the audio alone; the titles become metadata events
        byte[] audio;
        try (InputStream in = new URL("http://127.0.0.1:" + player.proxy.port + "/" + stream).openStream()) {
            audio = in.readAllBytes();
        }
        assertEquals(3 * FrameworkApi.META_INTERVAL, audio.length);
        for (int i = 0; i < 50 && !"Artist 3 - Song 3".equals(app.nowPlaying); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Artist 3 - Song 3", app.nowPlaying);
        assertTrue(states.contains(PlayerState.METADATA));

        new StreamingIntentReceiver().onReceive(app, new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Intent stop = shadowOf(app).getNextStartedService();
        while (stop != null && !String.valueOf(stop.getAction()).endsWith(".action.STOP")) {
            stop = shadowOf(app).getNextStartedService();
        }
        streamingService.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.STOPPED, states.get(states.size() - 1));
        assertFalse(app.isStreamingPlaying());
    }

    @Test
    public void playsOnDemandItemsAndResumesAnItemWhereItWasLeft() throws Exception {
        assertEquals(MainApplication.InitStatus.STATUS_INITIALISED, start("config.xml"));
        List<PlayerState> states = new CopyOnWriteArrayList<>();
        app.addListener(event -> states.add(event.state));
        OnDemandItem item = new OnDemandItem();
        item.title = "Episode";
        item.hqUrl = item.lqUrl = "http://stream.stationconfig.example/episode.mp3";
        app.playOnDemand(item);
        app.resumePlayback();
        awaitState(states, PlayerState.PLAYING);
        app.seekTo2(120000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        app.sendPodcastStop();
        OnDemandInfo info = null;
        for (int i = 0; i < 100 && (info == null || info.position < 120000); i++) {
            Thread.sleep(50);
            info = app.findOnDemandInfo(item.hqUrl);
        }
        assertTrue(info.position >= 120000 && info.duration == 600000);

        // played again, the item starts where it was left
        states.clear();
        app.resumeAt(info.position);
        awaitState(states, PlayerState.PLAYING);
        assertTrue(app.getCurrentPosition() >= 120000);

        // a list moves on to its next item
        OnDemandItem second = new OnDemandItem();
        second.title = "Next";
        second.hqUrl = second.lqUrl = "http://stream.stationconfig.example/next.mp3";
        app.onDemandBinder.items.add(second);
        onDemandService.onStartCommand(new Intent(OnDemandService.class.getPackage().getName() + ".action.NEXT"), 0, 1);
        assertEquals(1, app.onDemandBinder.currentIndex);
        assertTrue(states.contains(PlayerState.NEXT));
    }

    private static void awaitState(List<PlayerState> states, PlayerState state) throws InterruptedException {
        for (int i = 0; i < 100 && !states.contains(state); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(states.toString(), states.contains(state));
    }

    @Test
    public void handsTheLiveStreamToACastDeviceWhenOneConnects() throws Exception {
        assertEquals(MainApplication.InitStatus.STATUS_INITIALISED, start("config_cast.xml"));
        app.playStream("Station", "The station", "http://stream.stationconfig.example/live", null, true);
        VideoCastManager.getInstance().onDeviceSelected(new CastDevice("receiver-1", "Living room"), null);
        assertTrue(AimChromecast.getInstance().isConnected());
        app.sendStreamStart();
        for (int i = 0; i < 100 && !AimChromecast.getInstance().isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AimChromecast.getInstance().isPlaying());
        assertEquals("http://stream.stationconfig.example/live", VideoCastManager.getInstance().getRemoteMediaInformation().getContentId());
        assertTrue(app.isStreamingPlaying());
        VideoCastManager.getInstance().disconnect();
        assertFalse(AimChromecast.getInstance().isConnected());
    }
}
