package app.launch;

import static com.bratebex.listen.controller.activity.ListeningJobsTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.LoginSkipActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.MigrationActivity;
import com.bratebex.listen.controller.activity.NoDataActivity;
import com.bratebex.listen.controller.activity.NoInternetActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.renvolia.framework.controller.MainApplication;

import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.AppApi;
import standin.Start;
import uk.co.freeradio.R;
import util.FileDownloader;

/** Where the start routes, by the network and the servers' config and init feed. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @After
    public void serverDataBack() {
        AppApi.reset();
    }

    private static AlertDialog dialog(Activity splash, String tag) {
        return (AlertDialog) ((DialogFragment) ((SplashActivity) splash).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void withoutANetworkTheNoInternetScreenShows() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity screen = Start.open();
        assertTrue(screen instanceof NoInternetActivity);
        assertEquals(screen.getString(R.string.no_internet_info), ((TextView) screen.findViewById(R.id.txtNoInternet)).getText().toString());
    }

    @Test
    public void anInitFeedThatKeepsFailingShowsTheNoDataScreen() throws Exception {
        AppApi.change("init.xml", "<init", "<broken");
        Activity screen = Start.open();
        assertTrue(screen instanceof NoDataActivity);
    }

    @Test
    public void aForcedUpdateAsksForTheUpdateAndOpensTheStore() throws Exception {
        AppApi.change("config.xml", "forceUpdateMinSupportedAppVersion=\"8.0\"", "forceUpdateMinSupportedAppVersion=\"999.0\"");
        Activity splash = Start.open();
        AlertDialog dialog = dialog(splash, "ForceUpdateDialogFragment");
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDisabledAppSaysSoAndItsInfoButtonOpensThePage() throws Exception {
        AppApi.change("config.xml", "disableApp=\"false\"", "disableApp=\"true\"");
        Activity splash = Start.open();
        AlertDialog dialog = dialog(splash, "DisableDialogFragment");
        assertTrue(dialog.isShowing());
        tappable(dialog.getWindow().getDecorView(), "More info").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://api.radioapp.example/pages/disabled", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDisabledAppsExitButtonClosesItWithoutThePage() throws Exception {
        AppApi.change("config.xml", "disableApp=\"false\"", "disableApp=\"true\"");
        Activity splash = Start.open();
        tappable(dialog(splash, "DisableDialogFragment").getWindow().getDecorView(), "Exit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aMigrationForEveryoneShowsTheMigrationScreenWhoseButtonOpensTheNewApp() throws Exception {
        AppApi.change("init.xml", "<on>1001</on>", "");
        Activity migration = Start.open();
        assertTrue(migration instanceof MigrationActivity);
        assertEquals("Stand-in Radio has a new home", ((TextView) migration.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Stand-in Radio Plus", ((TextView) migration.findViewById(R.id.txtAppName)).getText().toString());
        migration.findViewById(R.id.lytButton).performClick();
        assertEquals("https://api.radioapp.example/pages/new-app", shadowOf(migration).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMandatoryLoginAsksForItBeforeTheMainScreen() throws Exception {
        AppApi.change("init.xml", "<skipLogin>yes</skipLogin>", "<skipLogin>no</skipLogin>");
        AppApi.change("init.xml", "<appLoginType>optional</appLoginType>", "<appLoginType>enabled</appLoginType>");
        assertTrue(Start.open() instanceof LoginSkipActivity);
    }

    private static AdManagerAdView banner(View view) {
        if (view instanceof AdManagerAdView) return (AdManagerAdView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdManagerAdView found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The ad a test gives the interstitial load: closing it as soon as it shows. */
    static class ClosedAd extends AdManagerInterstitialAd {
        FullScreenContentCallback callback;
        Activity shownOn;
        public String getAdUnitId() { return null; }
        public void setFullScreenContentCallback(FullScreenContentCallback callback) { this.callback = callback; }
        public void show(Activity activity) { shownOn = activity; callback.onAdDismissedFullScreenContent(); }
    }

    /** A start after the first (whose run left "firstRun"): the interstitial's answer, then the login offer. */
    private static Activity laterStart(AdManagerInterstitialAd answer) throws Exception {
        MainApplication.instance.settings.putBoolean("firstRun", true);
        MainApplication.instance.settings.commit();
        AdManagerInterstitialAd.answerNextLoadWith(answer);
        return Start.open();
    }

    @Test
    public void aLaterStartShowsTheInterstitialThenGoesOn() throws Exception {
        ClosedAd ad = new ClosedAd();
        assertTrue(laterStart(ad) instanceof LoginActivity);
        assertTrue(ad.shownOn instanceof SplashActivity);
    }

    @Test
    public void aLaterStartGoesOnWhenTheInterstitialCannotShow() throws Exception {
        ClosedAd ad = new ClosedAd() {
            public void show(Activity activity) { callback.onAdFailedToShowFullScreenContent(new AdError(0, "Not shown.", "test")); }
        };
        assertTrue(laterStart(ad) instanceof LoginActivity);
    }

    @Test
    public void aDownloadedUpdateGoesToTheInstallerAsAReadableContentAddress() {
        // each test has a files folder of its own, and FileProvider keeps the first one it was given (a device's stays)
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        splash.application = MainApplication.instance;
        splash.downloader = new FileDownloader(splash);
        splash.progressDialog = new ProgressDialog(splash);
        splash.update(splash.downloader, "https://api.radioapp.example/updates/radio-8.1.apk");
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals("content://uk.co.freeradio.updates/updates/radio-8.1.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aLaterStartGoesOnAtNoFillAndHomeHasTheBanner() throws Exception {
        Activity login = laterStart(null);
        login.findViewById(R.id.btnSkip).performClick();
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
        RecyclerView home = main.findViewById(R.id.recItems);
        for (int i = 0; i < 50 && home.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < home.getAdapter().getItemCount() && banner(home) == null; i++) {
            home.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getDfpAndroidId(), banner(home).getAdUnitId());
        assertEquals(View.GONE, ((View) banner(home).getParent()).getVisibility());
    }
}
