package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The app's plain alert: a title, a message, an action button and, when asked for, a cancel
 * button. Its answer goes to the listener set on it, else to the activity that shows it.
 * The tag it is shown under becomes its dialogName, which the listeners tell dialogs apart by.
 */
public class AlexaLinkFailureDialog extends DialogFragment {

    public interface DialogListener {
        default void onDialogDismiss(AlexaLinkFailureDialog dialog) {
        }

        default void onDialogAction(AlexaLinkFailureDialog dialog) {
        }

        default void onLogoutConfirmed(AlexaLinkFailureDialog dialog) {
        }

        default void onLogoutCancelled(AlexaLinkFailureDialog dialog) {
        }
    }

    // Dialog id 5 is the logout confirmation, answered through onLogoutConfirmed/Cancelled.
    public static final int LOGOUT_DIALOG_ID = 5;

    public String title;
    public String message;
    public String subtitle;
    public String positiveButtonText;
    public String negativeButtonText;
    public String dialogName;
    public boolean showCancel;
    public boolean cancelable = true;
    public int dialogId;
    public int requestCode;
    public DialogListener listener;

    public void setup(String title, String message, boolean showCancel) {
        this.title = title;
        this.message = message;
        this.showCancel = showCancel;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        dialogName = tag;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(cancelable);
        String text = message;
        if (subtitle != null && subtitle.length() > 0) {
            text = text == null ? subtitle : text + "\n\n" + subtitle;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(positiveButtonText != null ? positiveButtonText : getString(android.R.string.ok), (d, which) -> answer(true));
        if (showCancel) {
            builder.setNegativeButton(negativeButtonText != null ? negativeButtonText : getString(android.R.string.cancel), (d, which) -> answer(false));
        }
        return builder.create();
    }

    private void answer(boolean action) {
        DialogListener target = listener;
        if (target == null && getActivity() instanceof DialogListener) {
            target = (DialogListener) getActivity();
        }
        if (target == null) {
            return;
        }
        if (dialogId == LOGOUT_DIALOG_ID) {
            if (action) target.onLogoutConfirmed(this); else target.onLogoutCancelled(this);
        } else {
            if (action) target.onDialogAction(this); else target.onDialogDismiss(this);
        }
    }
}
