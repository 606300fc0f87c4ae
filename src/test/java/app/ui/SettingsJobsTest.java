package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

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

    static RateDialog rateDialog(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof RateDialog) return (RateDialog) f;
        return null;
    }

    @Test
    public void ratePromptAfterTheConfigsUsesAndItsButtons() throws Exception {
        MainActivity main = (MainActivity) Start.open();
        MainApplication app = MainApplication.instance;
        while (shadowOf(main).getNextStartedActivity() != null) { }
        int uses = -1;
        for (int i = 0; i < 10 && rateDialog(main) == null; i++) {
            uses = app.settings.getInt("rateUsesSinceLastDisplay");
            main.checkRate2();
        }
        assertEquals(5, uses);
        rateDialog(main).rootView.findViewById(R.id.txtLater).performClick();
        assertTrue(app.settings.contains("rateLastDisplayTime"));
        main.checkRate2();
        assertEquals(null, rateDialog(main));

        app.settings.putLong(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000, "rateLastDisplayTime");
        app.settings.commit();
        main.checkRate2();
        rateDialog(main).rootView.findViewById(R.id.txtNo).performClick();
        assertTrue(app.settings.contains("rateDisable"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        app.settings.remove("rateDisable");
        app.settings.commit();
        main.checkRate2();
        rateDialog(main).rootView.findViewById(R.id.txtYes).performClick();
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), shadowOf(main).getNextStartedActivity().getData());
        main.checkRate2();
        assertEquals(null, rateDialog(main));
    }
}
