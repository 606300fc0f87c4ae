package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AccountJobsTest.app;
import static com.bratebex.listen.controller.activity.AccountJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bratebex.listen.model.RevenueCatManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Start;
import uk.co.freeradio.R;

/** Premium from the settings tab: the plans from the store, which takes no payment, and a premium account. */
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

        MainActivity settings = (MainActivity) AccountJobsTest.settings();
        settings.findViewById(R.id.btnAccountLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("LogoutCheckDialog")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !app().isUserLoggedIn());
        AccountJobsTest.logIn(AccountJobsTest.settings(), "premium@radioapp.example", "stand-in-password");
        Activity again = AccountJobsTest.settings();
        await(() -> app().isPremiumUser() && again.findViewById(R.id.btnPremiumSupport).getVisibility() == View.VISIBLE);
        assertTrue(app().isPremiumUser());
        assertEquals(View.GONE, again.findViewById(R.id.btnPremium).getVisibility());
    }
}
