package app.launch;

import android.view.View;

import com.bratebex.listen.controller.activity.MainActivity;

import uk.co.freeradio.R;

/**
 * Hides the play bar info and the GDPR consent overlays when they are shown.
 *
 * @see MainActivity
 */
public final class HideOverlaysRunnable implements Runnable {
    /**
     * Runnable that hides the play bar info and GDPR consent views.
     */
    public final MainActivity activity;


    public HideOverlaysRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flags are read when the runnable runs, not when it was posted, so an overlay
        // dismissed in between is left alone.
        if (activity.playBarInfoShown) {
            activity.findViewById(R.id.lytPlayBarInfo).setVisibility(View.GONE);
        }

        if (activity.gdprConsentShown) {
            activity.findViewById(R.id.lytGdprConsent).setVisibility(View.GONE);
        }
    }
}
