package com.cyrolio.freeradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.bratebex.listen.controller.activity.MainActivity;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @BeforeClass
    public static void server() throws Exception {
        AppApi.install();
        StandInServer.start();
    }

    @Test
    public void theIntroScreenStartsTheAppAndOpensTheLaunchActivity() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // the app's player services, there to bind to as on a device
        for (Class<? extends Service> service : Arrays.asList(BauerStreamingService.class, BauerOnDemandService.class, com.renvolia.framework.chromecast.AimChromecastService.class)) {
            Intent intent = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.setupService(service).onBind(intent));
        }
        BauerIntroActivity intro = Robolectric.buildActivity(BauerIntroActivity.class).setup().get();
        // the intro screen hands the app's own services to the framework
        assertEquals(BauerStreamingService.class, app.streamingServiceClass);
        assertEquals(BauerOnDemandService.class, app.onDemandServiceClass);
        assertEquals(BauerIntroActivity.class, app.playerClass);

        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(intro).getNextStartedActivity();
        }
        assertNotNull("no screen followed the splash", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.appReady);
        assertEquals("fre", app.initFeed.getBrandCode());
        assertEquals(2, app.initFeed.stationItems.size());
        assertFalse(app.isUserLoggedIn());
        assertFalse(StandInServer.requests("/init/fre/android/").isEmpty());
    }
}
