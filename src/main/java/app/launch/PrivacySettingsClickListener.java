/*
 * On tap, opens the privacy page as a web fragment on top of the current screen, titled with the
 * localized privacy label.
 */
package app.launch;

import android.view.View;

import app.ui.WebPageFragment;

import com.bratebex.listen.controller.activity.MainActivity;

/**
 * A {@link View.OnClickListener} that hides open overlays and opens the privacy page.
 */
public final class PrivacySettingsClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public PrivacySettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        if (activity.playBarInfoShown || activity.gdprConsentShown) {
            // The overlays are hidden 300 ms later through the nav menu's message queue, while the
            // fragment below is added at once.
            activity.navMenu.postDelayed(new HideOverlaysRunnable(activity), 300L);
        }

        WebPageFragment webPageFrag = WebPageFragment.newInstance();
        // The URL and title are set on the fragment before it is added.
        webPageFrag.url = activity.app.getPrivacyUrl();
        webPageFrag.title = activity.app
                .getLocalizedString("settings_account_privacy");

        activity.addFragmentOnTop2(webPageFrag, true);
    }
}
