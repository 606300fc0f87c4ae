package com.bratebex.listen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.cyrolio.freeradio.Application;
import com.cyrolio.freeradio.BauerIntroActivity;
import com.cyrolio.freeradio.BauerOnDemandService;
import com.cyrolio.freeradio.BauerStreamingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppApi;
import standin.StandInServer;

/** Job 8: the car service answers a media browser's browse requests and plays the item it picks. */
@RunWith(RobolectricTestRunner.class)
public class CarServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        AppApi.install();
        StandInServer.start();
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aMediaBrowserBrowsesTheCarTreeAndPlaysAStation() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        for (Class<? extends Service> service : Arrays.asList(BauerStreamingService.class, BauerOnDemandService.class, com.renvolia.framework.chromecast.AimChromecastService.class)) {
            Intent intent = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.setupService(service).onBind(intent));
        }
        Robolectric.buildActivity(BauerIntroActivity.class).setup();
        for (int i = 0; i < 300 && !(app.appReady && app.initFeed != null && app.initFeed.dataParsed); i++) {
            idle(2);
        }
        assertTrue(app.appReady);

        // the car's media browser binds the service as Android Auto does
        ComponentName car = new ComponentName(app, BauerAndroidAutoService.class);
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(car);
        BauerAndroidAutoService service = Robolectric.buildService(BauerAndroidAutoService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, car, service.onBind(bind));
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        MediaBrowserCompat browser = new MediaBrowserCompat(app, car, new MediaBrowserCompat.ConnectionCallback(), null);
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
        assertEquals("__HOME__", loaded.get(0).get(0).getMediaId());
        browser.subscribe("__HOME__", children);
        idle(10);
        MediaBrowserCompat.MediaItem station = loaded.get(1).get(0);
        assertTrue(station.isPlayable());
        assertEquals("___STATION__/___STATION__|fre1|LIVE", station.getMediaId());

        // the session's play request for the item the browser was given
        service.new MediaSessionCallback().onPlayFromMediaId(station.getMediaId(), null);
        idle(40);
        // the other station has regions and none chosen: the car lists it as a folder of its regions, not in the queue
        assertEquals(1, service.queue.queue.size());
        assertEquals(0, service.queueIndex);
        assertEquals("fre1", app.currentStation.getId());
        // the stream was asked for: stopped until then
        assertNotEquals(PlaybackStateCompat.STATE_STOPPED, service.playbackState);
    }
}
