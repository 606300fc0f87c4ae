package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Start;
import standin.StandInServer;
import uk.co.freeradio.R;

/** Log in and out from the settings tab, register and reset a password, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    static ListenMainApplication app() {
        return (ListenMainApplication) MainApplication.instance;
    }

    /** Idles the main looper until the condition holds, or 10 s pass. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen the given one started last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static Activity settings() throws Exception {
        MainActivity main = (MainActivity) Start.open();
        main.findViewById(R.id.btnSettings).performClick();
        await(() -> main.findViewById(R.id.btnAccountLogin) != null);
        return main;
    }

    /** Logs in from the settings tab through the login screens; gives the screen the app goes back to. */
    public static Intent logIn(Activity main, String email, String password) throws Exception {
        main.findViewById(R.id.btnAccountLogin).performClick();
        return logIn(shadowOf(main).getNextStartedActivity(), email, password);
    }

    /** Logs in through the login screens that the given intent opens. */
    static Intent logIn(Intent toLogin, String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        login.findViewById(R.id.btnNext).performClick();
        LoginPasswordActivity screen = (LoginPasswordActivity) next(login);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
        screen.findViewById(R.id.lytButton).performClick();
        WebView hidden = screen.findViewById(R.id.webHidden);
        await(() -> shadowOf(hidden).getLastLoadedUrl() != null);
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, shadowOf(hidden).getLastLoadedUrl());
        return shadowOf(screen).getNextStartedActivity();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void logInFromSettingsWithAnEmptyAddressAndAWrongPasswordThenLogOut() throws Exception {
        Activity main = settings();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnAccountLogin).getVisibility());
        main.findViewById(R.id.btnAccountLogin).performClick();
        LoginActivity login = (LoginActivity) next(main);

        login.findViewById(R.id.btnNext).performClick();
        assertEquals(app().getLocalizedString("login_enter_email_empty_warning"), text(login, R.id.txtWarning));
        assertFalse(text(login, R.id.txtWarning).isEmpty());
        ((EditText) login.findViewById(R.id.edtEmail)).setText("listener@radioapp.example");
        login.findViewById(R.id.btnNext).performClick();
        LoginPasswordActivity password = (LoginPasswordActivity) next(login);

        ((EditText) password.findViewById(R.id.edtPassword)).setText("not-the-password");
        password.findViewById(R.id.lytButton).performClick();
        await(() -> text(password, R.id.txtLoginPasswordInfo).contains("not right"));
        assertEquals("The e-mail address or password is not right.", text(password, R.id.txtLoginPasswordInfo));
        assertFalse(app().isUserLoggedIn());

        ((EditText) password.findViewById(R.id.edtPassword)).setText("stand-in-password");
        password.findViewById(R.id.lytButton).performClick();
        WebView hidden = password.findViewById(R.id.webHidden);
        await(() -> shadowOf(hidden).getLastLoadedUrl() != null);
        // The web engine's part: the hidden login page has loaded.
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, shadowOf(hidden).getLastLoadedUrl());
        assertTrue(password.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app().isUserLoggedIn());
        assertEquals("42", app().getAccountUserId());
        assertEquals(app().getXAuthorization(), shadowOf(hidden).getLastAdditionalHttpHeaders().get("Authorization"));

        Activity again = settings();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnAccountLogout).getVisibility());
        again.findViewById(R.id.btnAccountLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // confirm in the dialog
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) ((MainActivity) again).getSupportFragmentManager().findFragmentByTag("LogoutCheckDialog");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !app().isUserLoggedIn() && StandInServer.requests("/logout/").size() > 0);
        assertFalse(app().isUserLoggedIn());
        await(() -> again.findViewById(R.id.btnAccountLogin).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnAccountLogin).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btnAccountLogout).getVisibility());
    }

    @Test
    public void forgottenPasswordSendsTheResetForTheAddressGiven() throws Exception {
        Activity main = settings();
        main.findViewById(R.id.btnAccountLogin).performClick();
        LoginActivity login = (LoginActivity) next(main);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("listener@radioapp.example");
        login.findViewById(R.id.btnNext).performClick();
        LoginPasswordActivity password = (LoginPasswordActivity) next(login);
        password.findViewById(R.id.btnForgotPassword).performClick();
        ResetPasswordActivity reset = (ResetPasswordActivity) next(password);
        assertEquals("listener@radioapp.example", text(reset, R.id.edtEmail));

        ((EditText) reset.findViewById(R.id.edtEmail)).setText("not an address");
        reset.findViewById(R.id.btnResetPassword).performClick();
        assertEquals(app().getLocalizedString("login_enter_email_valid_warning"), ShadowToast.getTextOfLatestToast());
        ((EditText) reset.findViewById(R.id.edtEmail)).setText("listener@radioapp.example");
        reset.findViewById(R.id.btnResetPassword).performClick();
        await(reset::isFinishing);
        assertEquals(app().getLocalizedString("success_reset_password_info"), ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.requests("/resetPassword/").get(0).getBody().readUtf8().contains("email=listener%40radioapp.example"));
    }

    @Test
    public void registerFromSettingsWithAnEmptyNameThenLoggedInAsTheNewAccount() throws Exception {
        Activity main = settings();
        main.findViewById(R.id.btnAccountLogin).performClick();
        LoginActivity login = (LoginActivity) next(main);
        ((EditText) login.findViewById(R.id.edtEmail)).setText("new.listener@radioapp.example");
        login.findViewById(R.id.btnCreateAccount).performClick();
        AccountSetupActivity setup = (AccountSetupActivity) next(login);

        ((EditText) setup.findViewById(R.id.edtAge)).setText("30");
        ((EditText) setup.findViewById(R.id.edtPassword)).setText("abcdefg1");
        ((android.widget.Spinner) setup.findViewById(R.id.spiGender)).setSelection(1);
        ((android.widget.CheckBox) setup.findViewById(R.id.chkAgree)).setChecked(true);
        setup.findViewById(R.id.lytButton).performClick();
        assertEquals(app().getLocalizedString("account_setup_name_warning"), ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(R.id.edtName)).setText("New Listener");
        setup.findViewById(R.id.lytButton).performClick();

        WebView hidden = setup.findViewById(R.id.webHidden);
        await(() -> shadowOf(hidden).getLastLoadedUrl() != null);
        shadowOf(hidden).getWebViewClient().onPageFinished(hidden, shadowOf(hidden).getLastLoadedUrl());
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        String posted = StandInServer.requests("/register/").get(0).getBody().readUtf8();
        assertTrue(posted.contains("email=new.listener%40radioapp.example") && posted.contains("gender=f"));
        assertTrue(app().isUserLoggedIn());
        assertEquals(app().settings.getString("userIdv9"), app().getAccountUserId());
    }
}
