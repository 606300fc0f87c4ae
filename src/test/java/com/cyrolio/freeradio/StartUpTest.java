package com.cyrolio.freeradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.controller.activity.MainActivity;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Start;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void theIntroScreenStartsTheAppAndTheMainScreenStaysOpenWithTheLanguageFeedsTexts() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Activity main = Start.open();

        // the intro screen hands the app's own services to the framework, and Firebase starts as on a device
        assertEquals(BauerStreamingService.class, app.streamingServiceClass);
        assertEquals(BauerOnDemandService.class, app.onDemandServiceClass);
        assertEquals(BauerIntroActivity.class, app.playerClass);
        assertNotNull(FirebaseApp.getInstance());
        // the splash routes to the main screen, which stays open on a started app
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(app.appReady);
        assertTrue(app.isStarted);
        assertEquals("fre", app.initFeed.getBrandCode());
        assertEquals(4, app.initFeed.stationItems.size());
        assertFalse(app.isUserLoggedIn());
        assertTrue(StandInServer.requests("/init/fre/android/").get(0).getPath().contains("udid=" + Start.ANDROID_ID));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(main.isFinishing());

        // its texts are those of the languages feed, in the init feed's language
        assertFalse(StandInServer.requests("/languages").isEmpty());
        assertEquals("en", app.initFeed.settingsItem.appLanguage);
        assertNotNull(app.language);
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        assertTrue(texts.toString(), texts.contains(app.language.strings.main_navbar_stations));
        assertTrue(texts.toString(), texts.contains(app.language.strings.main_navbar_my_list));
        assertTrue(texts.toString(), texts.contains(app.language.strings.home_recommends_header.replace("#STATION#", app.getBrandName())));
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
