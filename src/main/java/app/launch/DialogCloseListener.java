package app.launch;

import android.view.View;

/**
 * A {@link View.OnClickListener} that changes the sheet's state and drops it.
 */
public final class DialogCloseListener implements View.OnClickListener {

    /**
     * Click listener that moves the sheet to another state and then drops the activity's reference
     * to it.
     */
    public final MainPlaybarActivity activity;

    public DialogCloseListener(MainPlaybarActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.networkSnackbar.dismiss();
        // Cleared so the activity no longer holds a closed sheet.
        activity.networkSnackbar = null;
    }
}
