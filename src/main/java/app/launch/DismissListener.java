/*
 * Dialog button handler that closes the dialog and then has the activity resume its pending
 * station.
 */
package app.launch;

import android.content.DialogInterface;

/**
 * A {@link DialogInterface.OnClickListener} that dismisses the dialog and resumes.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final MainPlaybarActivity activity;

    public DismissListener(MainPlaybarActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Runs after dismiss, so the dialog is already gone when the station resumes.
        activity.resumePendingStation();
    }
}
