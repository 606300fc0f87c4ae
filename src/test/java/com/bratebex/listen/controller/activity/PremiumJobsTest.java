package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AccountJobsTest.app;
import static com.bratebex.listen.controller.activity.AccountJobsTest.await;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.shown;
import static com.bratebex.listen.controller.activity.ListeningJobsTest.tappable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.model.RevenueCatManager;
import com.revenuecat.purchases.Purchases;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.Start;
import uk.co.freeradio.R;

/** Premium from the settings tab: the plans from the store, which takes no payment, a premium account, the restore, and what only premium plays. */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void aListenerSeesThePlansButTheStoreTakesNoPaymentAndAPremiumAccountIsPremium() throws Exception {
        Activity main = AccountJobsTest.settings();
        assertFalse(app().isPremiumUser());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPremium).getVisibility());
        main.findViewById(R.id.btnPremium).performClick();
        ActivityController<PremiumActivity> screen = Robolectric.buildActivity(PremiumActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PremiumActivity premium = screen.get();
        assertEquals(2, RevenueCatManager.getInstance().countPremiumPackages());
        assertEquals("premium", RevenueCatManager.getInstance().getPremiumSku());

        Intent back = AccountJobsTest.logIn(main, "listener@radioapp.example", "stand-in-password");
        assertEquals(PremiumActivity.class.getName(), back.getComponent().getClassName());
        premium.purchasePremium();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getLocalizedString("rc_purchase_error").replace("#ERROR_CODE#", "StoreProblemError"), ShadowToast.getTextOfLatestToast());
        assertFalse(app().isPremiumUser());
        premium.onCloseButtonListener(null);
        assertTrue(premium.isFinishing());
        screen.pause().stop().destroy();

        logOut();
        AccountJobsTest.logIn(AccountJobsTest.settings(), "premium@radioapp.example", "stand-in-password");
        Activity again = AccountJobsTest.settings();
        await(() -> app().isPremiumUser() && again.findViewById(R.id.btnPremiumSupport).getVisibility() == View.VISIBLE);
        assertTrue(app().isPremiumUser());
        assertEquals(View.GONE, again.findViewById(R.id.btnPremium).getVisibility());

        logOut();
        assertFalse(app().isPremiumUser());
        assertEquals(View.VISIBLE, AccountJobsTest.settings().findViewById(R.id.btnPremium).getVisibility());
    }

    /** Signs out from the settings tab and waits for the reload without the account. */
    private static void logOut() throws Exception {
        MainActivity settings = (MainActivity) AccountJobsTest.settings();
        settings.findViewById(R.id.btnAccountLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("LogoutCheckDialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !app().isUserLoggedIn());
    }

    @Test
    public void theRestoreLinkSignsInAndTheStoresEntitlementMakesTheUserPremium() throws Exception {
        Activity main = AccountJobsTest.settings();
        main.findViewById(R.id.btnPremium).performClick();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> premium.findViewById(R.id.txtPremiumRestore) != null);
        TextView restore = premium.findViewById(R.id.txtPremiumRestore);
        assertEquals(app().getLocalizedString("premium_multi_restore"), restore.getText().toString());
        Purchases.setEntitlementActive("premium", true);
        try {
            restore.performClick();
            Intent back = AccountJobsTest.logIn(shadowOf(premium).getNextStartedActivity(), "listener@radioapp.example", "stand-in-password");
            assertEquals(PremiumActivity.class.getName(), back.getComponent().getClassName());
            await(app()::isPremiumUser);
            assertTrue(app().isPremiumUser());
            assertFalse(app().initFeed.isUserPremium());
        } finally {
            Purchases.setEntitlementActive("premium", false);
        }
    }

    /** Taps play on the premium-only episode of the shows tab. */
    private static void playPremiumOnlyEpisode(MainActivity main) throws Exception {
        View root = main.getWindow().getDecorView();
        tappable(root, "Shows").performClick();
        await(() -> shown(root).contains("Stand-in Daily"));
        tappable(root, "Stand-in Daily").performClick();
        await(() -> shown(root).contains("Monday's News"));
        java.util.ArrayList<View> episode = new java.util.ArrayList<>();
        root.findViewsWithText(episode, "Monday's News", View.FIND_VIEWS_WITH_TEXT);
        ((View) episode.get(0).getParent()).findViewById(R.id.lytButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EpisodePreviewDialog");
        preview.getDialog().findViewById(R.id.imgPlay).performClick();
        preview.dismiss();
    }

    /** Taps the premium-only station, found by search. */
    private static void playPremiumOnlyStation(MainActivity main) throws Exception {
        View root = main.getWindow().getDecorView();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menSearch));
        await(() -> SearchJobsTest.find(root) != null);
        SearchJobsTest.find(root).setQuery("gold", true);
        await(() -> shown(root).contains("Other Brand Gold"));
        tappable(root, "Other Brand Gold").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPremiumOnlyStationAndEpisodeSendAListenerToPremiumAndPlayForAPremiumAccount() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = (MainActivity) Start.open();
        playPremiumOnlyEpisode(main);
        assertEquals(PremiumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        playPremiumOnlyStation(main);
        assertEquals(PremiumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app().isStreamingPlaying() || app().isOnDemandPlaying());

        AccountJobsTest.logIn(AccountJobsTest.settings(), "premium@radioapp.example", "stand-in-password");
        MainActivity premium = (MainActivity) Start.open();
        await(app()::isPremiumUser);
        playPremiumOnlyStation(premium);
        assertEquals("oth1", app().currentStation.getId());
        playPremiumOnlyEpisode((MainActivity) Start.open());
        await(app()::isOnDemandPlaying);
        assertTrue(app().isOnDemandPlaying());
        assertEquals("1101", app().currentPlayable.id);
    }
}
