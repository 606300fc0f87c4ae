/*
 * Opens the premium screen with a slide-up transition when the purchase service reports at least
 * one premium package. Otherwise it shows a long toast with the localized purchase error, with its
 * #ERROR_CODE# placeholder replaced by "No packages".
 */
package app.launch;

import android.content.Intent;
import android.widget.Toast;

import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.model.RevenueCatManager;

import uk.co.freeradio.R;

public final class PremiumPurchaseRunnable implements Runnable {

    public final MainPlaybarActivity activity;


    public PremiumPurchaseRunnable(MainPlaybarActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        try {
            // Any exception, from counting the packages or from starting the screen, is swallowed,
            // and the user then sees neither the screen nor the toast.
            int premiumPackages = RevenueCatManager.getInstance().countPremiumPackages();
            if (premiumPackages > 0) {
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                activity.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
                return;
            }
            Toast.makeText(activity, activity.app.getLocalizedString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
        } catch (Exception error) {

        }
    }
}
