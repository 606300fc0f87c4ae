package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.AccountJobsTest;
import com.bratebex.listen.controller.activity.CarModeActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.SleepActivity;
import com.bratebex.listen.model.AlexaPromotionManager;
import com.cyrolio.freeradio.BauerIntroActivity;
import com.renvolia.framework.controller.MainApplication;

import dialog.AlexaLinkFailureDialog;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.AlexaApi;
import standin.StandInServer;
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

    @Test
    public void aSavedHqChoiceShowsOnItsSwitchWithoutBeingMadeAgain() throws Exception {
        MainActivity main = (MainActivity) Start.open();
        MainApplication.instance.settings.putBoolean("hqOnMobileData", true);
        MainApplication.instance.settings.commit();
        openSettings(main, R.id.swiHqOnMobileData);
        assertTrue(((CompoundButton) main.findViewById(R.id.swiHqOnMobileData)).isChecked());
        assertFalse(String.valueOf(ShadowLog.getLogsForTag("FA")).contains("hq_audio"));
    }

    static void openSettings(MainActivity main, int id) throws Exception {
        main.findViewById(R.id.btnSettings).performClick();
        for (int i = 0; i < 50 && main.findViewById(id) == null; i++) Start.idle(2);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void termsAndPrivacyOpenTheirPagesInTheMainScreen() throws Exception {
        MainActivity main = (MainActivity) Start.open();
        openSettings(main, R.id.btnAccountTerms);
        main.findViewById(R.id.btnAccountTerms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://api.radioapp.example/pages/terms", shadowOf((WebView) main.findViewById(R.id.webPage)).getLastLoadedUrl());
        main.getSupportFragmentManager().popBackStackImmediate();
        main.findViewById(R.id.btnAccountPrivacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://api.radioapp.example/pages/privacy", shadowOf((WebView) main.findViewById(R.id.webPage)).getLastLoadedUrl());
        assertFalse(main.isFinishing());
    }

    @Test
    public void batterySaverOnTheSheetShowsAtTheStartAndOpensTheBatterySettings() throws Exception {
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        MainActivity main = (MainActivity) Start.open();
        PowerManagementSheet sheet = (PowerManagementSheet) main.getSupportFragmentManager().findFragmentByTag("PowerManagementDialog");
        assertEquals("Let Radio run in the background so it keeps playing when the screen is off.", text(sheet.rootView, R.id.txtDescription));
        assertEquals("Not now", text(sheet.rootView, R.id.btnNotNow));
        assertEquals("Settings", text(sheet.rootView, R.id.txtButtonTitle));
        sheet.rootView.findViewById(R.id.lytButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("PowerManagementDialog"));
        assertTrue(MainApplication.instance.settings.getBoolean("BatteryOptimisationCheckDisplayed"));
    }

    @Test
    public void thePromotionAtItsStartThenTheSettingsLinkTheVoiceAssistantAccount() throws Exception {
        AlexaPromotionManager.getInstance().setStartsUntilNextDisplay(1); // as after the starts before
        // on Wi-Fi (Robolectric's network is mobile data, where the promotion is not offered)
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = (MainActivity) Start.open();
        View promotion = main.getSupportFragmentManager().findFragmentByTag("AlexaPromotionDialog").getView();
        assertEquals("Listen with Alexa", text(promotion, R.id.txtTitle));
        assertEquals("Link your account to listen on your Alexa devices.", text(promotion, R.id.txtDescription));
        promotion.findViewById(R.id.btnNotNow).performClick();

        openSettings(main, R.id.btnAccountLogin);
        main = Robolectric.buildActivity(MainActivity.class, AccountJobsTest.logIn(main, "listener@radioapp.example", "stand-in-password")).setup().get();
        openSettings(main, R.id.btnAmazonAccountLink);
        assertEquals("Link with Alexa", text(main.getWindow().getDecorView(), R.id.btnAmazonAccountLink));
        main.findViewById(R.id.btnAmazonAccountLink).performClick();
        // the browser: Amazon's sign-in page sends it to the redirect address, which Android gives the app
        String signIn = shadowOf(main).getNextStartedActivity().getDataString();
        Response page = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(signIn).build()).execute();
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.header("Location")));
        ActivityInfo target = main.getPackageManager().resolveActivity(redirect, 0).activityInfo;
        Activity splash = Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), redirect).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++, Start.idle(2)) next = shadowOf(splash).getNextStartedActivity();
        MainActivity linked = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 100 && AlexaApi.links.isEmpty(); i++) Start.idle(2);
        assertEquals("42", AlexaApi.links.get(AlexaApi.AMAZON_USER));
        openSettings(linked, R.id.btnAmazonAccountLink);
        assertEquals("Linked with Alexa", text(linked.getWindow().getDecorView(), R.id.btnAmazonAccountLink));
        assertFalse(linked.findViewById(R.id.btnAmazonAccountLink).isEnabled());
    }

    @Test
    public void aRedirectWithAStateTheAppDidNotMakeLinksNothingAndSaysSo() throws Exception {
        MainActivity main = (MainActivity) Start.open();
        openSettings(main, R.id.btnAmazonAccountLink);
        int exchanges = StandInServer.requests("/auth/").size();
        String state = Base64.encodeToString(("Android." + System.currentTimeMillis() + ".forged").getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        Robolectric.buildActivity(BauerIntroActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://api.radioapp.example/alexa/linked?code=x&scope=alexa%3A%3Askills%3Aaccount_linking&state=" + state))).setup();
        Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Start.idle(10);
        AlexaLinkFailureDialog failure = (AlexaLinkFailureDialog) main.getSupportFragmentManager().findFragmentByTag("AlexLinkFailureDialog");
        assertEquals("Your account could not be linked with Alexa. Please try again.", failure.message);
        assertEquals(exchanges, StandInServer.requests("/auth/").size());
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
