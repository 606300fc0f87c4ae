package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlexaLinkFailureDialogTest {

    public static class Host extends AppCompatActivity implements AlexaLinkFailureDialog.DialogListener {
        String answer;

        @Override
        public void onDialogAction(AlexaLinkFailureDialog dialog) {
            answer = "action:" + dialog.dialogName;
        }

        @Override
        public void onDialogDismiss(AlexaLinkFailureDialog dialog) {
            answer = "dismiss:" + dialog.dialogName;
        }

        @Override
        public void onLogoutCancelled(AlexaLinkFailureDialog dialog) {
            answer = "logoutCancelled";
        }
    }

    private AlertDialog show(Host host, AlexaLinkFailureDialog dialog, String tag) {
        dialog.show(host.getSupportFragmentManager(), tag);
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startupAlertShowsItsTextAndSendsTheChoiceToTheActivityByName() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlexaLinkFailureDialog alert = new AlexaLinkFailureDialog();
        alert.setup("No connection", "Check your settings", true);
        alert.positiveButtonText = "Settings";
        alert.negativeButtonText = "Exit";
        AlertDialog shown = show(host, alert, "NoNetwork");

        assertEquals("Check your settings", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        click(shown, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("dismiss:NoNetwork", host.answer);
    }

    @Test
    public void logoutConfirmationAnswersItsOwnListenerAndAnAlertWithoutCancelHasNoCancelButton() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Host listener = new Host();
        AlexaLinkFailureDialog logout = new AlexaLinkFailureDialog();
        logout.dialogId = AlexaLinkFailureDialog.LOGOUT_DIALOG_ID;
        logout.showCancel = true;
        logout.listener = listener;
        click(show(host, logout, "LogoutCheckDialog"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("logoutCancelled", listener.answer);
        assertNull(host.answer);

        AlexaLinkFailureDialog timeout = new AlexaLinkFailureDialog();
        timeout.setup("Timed out", "Try again", false);
        AlertDialog shown = show(host, timeout, "TimeoutDialogFragment");
        assertEquals(android.view.View.GONE, shown.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(shown, DialogInterface.BUTTON_POSITIVE);
        assertEquals("action:TimeoutDialogFragment", host.answer);
    }
}
