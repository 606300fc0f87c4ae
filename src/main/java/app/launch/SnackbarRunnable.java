/*
 * Shows the given message in a long snackbar (duration 0 is Snackbar.LENGTH_LONG) anchored on the
 * activity's root view.
 */
package app.launch;

import com.google.android.material.snackbar.Snackbar;

import uk.co.freeradio.R;

public final class SnackbarRunnable implements Runnable {

    public final MainPlaybarActivity activity;
    public final String message;

    public SnackbarRunnable(MainPlaybarActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }


    @Override
    public void run() {
        // The root view must exist, because Snackbar.make needs a view from which to find its
        // parent.
        Snackbar.make(activity.findViewById(R.id.root), message, 0).show();
    }
}
