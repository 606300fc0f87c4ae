/*
 * On tap, marks the consent overlay as no longer shown and hides it. It then stores gdprConsent as
 * true in the settings and commits them, runs the cast intro check, and passes the consent on to
 * the tracker when the tracker is enabled.
 */
package app.launch;

import android.view.View;
import android.widget.LinearLayout;

import analytics2.SerendipityTracker;

import com.bratebex.listen.controller.activity.MainActivity;

/**
 * A {@link View.OnClickListener} that records the accepted GDPR consent.
 */
public final class GdprConsentClickListener implements View.OnClickListener {

    public final LinearLayout consentView;
    public final MainActivity activity;

    public GdprConsentClickListener(MainActivity activity,
                             LinearLayout consentView) {
        this.activity = activity;
        this.consentView = consentView;
    }


    @Override
    public void onClick(View v) {
        activity.gdprConsentShown = false;
        activity.hideGdprConsent(consentView);
        activity.application.settings.putBoolean("gdprConsent", true);
        activity.application.settings.commit();
        activity.checkCastIntro2(true);

        SerendipityTracker serendipityTracker = SerendipityTracker.getInstance();
        // The tracker is told about the consent only when it is enabled; otherwise the committed
        // setting is the only record of it.
        if (serendipityTracker.enabled) {
            serendipityTracker.serendipity.consentsGranted(true);
        }
    }
}
