package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.CarModeActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.SleepActivity;
import com.renvolia.framework.controller.MainApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;
import uk.co.freeradio.R;

/** The settings tab, from the start, as a listener uses it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void settingsSwitchesButtonsPagesAndMail() throws Exception {
        MainActivity main = (MainActivity) Start.open();
        main.findViewById(R.id.btnSettings).performClick();
        for (int i = 0; i < 50 && main.findViewById(R.id.swiAutoplay) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MainApplication app = (ListenMainApplication) MainApplication.instance;

        CompoundButton autoplay = main.findViewById(R.id.swiAutoplay);
        autoplay.setChecked(!autoplay.isChecked());
        assertEquals(autoplay.isChecked() ? 0 : 2, app.settings.getInt("autoplay"));
        CompoundButton hq = main.findViewById(R.id.swiHqOnMobileData);
        hq.setChecked(!hq.isChecked());
        assertEquals(hq.isChecked(), app.settings.getBoolean("hqOnMobileData"));

        main.findViewById(R.id.btnSleepTimer).performClick();
        assertEquals(SleepActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btnCarMode).performClick();
        assertEquals(CarModeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.btnGeneralFeedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String to = ((ListenMainApplication) app).currentStation != null ? "feedback@radioapp.example" : "feedback@mail.example";
        assertArrayEquals(new String[]{to}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

        main.findViewById(R.id.btnSupportGuide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = main.findViewById(R.id.webPage);
        assertEquals("https://api.radioapp.example/pages/support-guide", shadowOf(page).getLastLoadedUrl());
        assertFalse(main.isFinishing());
    }
}
