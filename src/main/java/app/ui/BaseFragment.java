package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Transition;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.PremiumActivity;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationItem;
import com.google.android.gms.internal.ads.bf_2;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;

import app.launch.MainPlaybarActivity;
import core.CoreFragment;
import app.player.media.AudioEventListener;

import java.util.ArrayList;

import uk.co.freeradio.R;

/**
 * Base for the app's fragments. Holds the shared application and activity
 * references and the helpers used by the concrete fragments.
 */
public class BaseFragment extends CoreFragment implements AudioEventListener {

    public ListenMainApplication application;
    public MainPlaybarActivity activityListener = null;
    public ViewGroup fragmentView = null;
    public Handler handler;

    // LOGIN ===================================================================
    // =========================================================================

    public boolean userLoggedIn = false;

    // FLOW ====================================================================
    // =========================================================================

    @Override
    public void z(Context context) {
        // The host activity must be a MainPlaybarActivity, otherwise this cast throws on attach.
        super.z(context);

        activityListener = (MainPlaybarActivity)k();
    }

    @Override
    public void A(Bundle savedInstanceState) {
        super.A(savedInstanceState);

        // Get references
        application = (ListenMainApplication) MainApplication.C0;
        // Without the application object, handler and login state stay unset; subclasses still use
        // application and will throw.
        if (application == null) return;

        Context context = application.getApplicationContext();
        if (context == null) return;

        handler = application.w;

        // Store user login status
        userLoggedIn = application.r.a("userIdv9");
    }

    @Override
    public void E() {
        super.E();

        // Cleared when the view is destroyed; I() and L() check for null so they do nothing after
        // this.
        application = null;
        fragmentView = null;
    }

    @Override
    public void G() {
        super.G();

        activityListener = null;
    }

    @Override
    public void I() {
        super.I();
        if (application != null) {
            application.r(this);
            AimChromecast.i0().F(this);
            // Taken on pause so a login that happens while away shows up as a change on the next
            // resume.
            userLoggedIn = application.r.a("userIdv9");
        }
    }

    @Override
    public void L() {
        super.L();
        if (application != null) {
            application.m(this);
            AimChromecast.i0().f(this);
        }
    }

    @Override
    public void h0(boolean isVisibleToUser) {
        super.h0(isVisibleToUser);
        // L() is called again when the fragment becomes visible, but only once the lifecycle value
        // a_5 is at least 7; earlier, the normal resume does it.
        if (isVisibleToUser && (a_5 >= 7)) {
            // Stuff to do *when* the Fragment is actually visible
            this.L();
        }
    }

    // AUDIO MANAGER EVENTS ====================================================
    // =========================================================================

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {

    }

    // MISC METHODS ============================================================
    // =========================================================================

    public void scrollToTop2(RecyclerView view) {
        bf_2.f("SCR scrollToTop()");

        try {
            TopSmoothScroller scroller = new TopSmoothScroller(this.m());
            // Target position 0; h() returning -1 lines the target up with the top of the list.
            scroller.a = 0;  // set target position
            view.getLayoutManager().C0(scroller);
        } catch (Exception ex) {

        }
    }

    public void addFragmentWithTransition(Fragment fragment, ImageView sharedImage) {
        if (activityListener != null) {
            MainActivity activity = (MainActivity)activityListener;
            bf_2.f("ANI addFragmentOnTopShow(" + fragment.getClass().getSimpleName() + ")");
            if (!activity.isDestroyed()) {
                FragmentManager manager = activity.fragmentManager;
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);

                // Fade out the current content
                Fragment currentFragment = activity.fragmentManager.C(R.id.lytContentFrame);
                Transition exitTransition = new Fade();
                exitTransition.setDuration(300L);
                // The current fragment must exist in lytContentFrame, or this throws.
                currentFragment.h().k = exitTransition;

                transaction.e(R.id.lytContentFrame, fragment, null);
                transaction.c(fragment.getClass().getSimpleName());

                // Share the image between both fragments
                String transitionName = sharedImage.getTransitionName();
                // Shared element names are only recorded when transition support is present;
                // without it the transaction runs with just the fades.
                if (androidx.fragment.app.e0_2.a != null || androidx.fragment.app.e0_2.b != null) {
                    String sourceName = c2.n0.i_2.k(sharedImage);
                    if (sourceName == null) {
                        // The shared image needs a transition name, or this throws before the
                        // transaction is committed.
                        throw new IllegalArgumentException("Unique transitionNames are required for all sharedElements");
                    }
                    if (transaction.n == null) {
                        transaction.n = new ArrayList<>();
                        transaction.o = new ArrayList<>();
                    } else {
                        // Each source and target name may occur only once in a transaction,
                        // otherwise this throws.
                        if (transaction.o.contains(transitionName)) {
                            throw new IllegalArgumentException("A shared element with the target name '"
                                    + transitionName + "' has already been added to the transaction.");
                        }
                        if (transaction.n.contains(sourceName)) {
                            throw new IllegalArgumentException("A shared element with the source name '"
                                    + sourceName + "' has already been added to the transaction.");
                        }
                    }
                    transaction.n.add(sourceName);
                    transaction.o.add(transitionName);
                }
                // The enter fade is set after the commit; this works because commit only schedules
                // the transaction and does not run it at once.
                transaction.h();
                bf_2.f("ANI transitionName: " + sharedImage.getTransitionName());

                // Fade in the new fragment
                Transition enterTransition = new Fade();
                enterTransition.setDuration(300L);
                fragment.h().i = enterTransition;

                // Only BaseFragment subclasses may be passed, or this cast throws.
                BaseFragment baseFragment = (BaseFragment) fragment;
                activity.getSupportActionBar().o(true);
                activity.setCurrentFragment(baseFragment);
            }
        }
    }

    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        if (activityListener != null) {
            ((MainActivity)activityListener).addFragmentOnTopWithFade2(fragment, addToBackStack);
        }
    }

    public void showPremiumPage() {
        if (activityListener != null) {
            // Show the premium page
            if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                Intent i = new Intent(activityListener, PremiumActivity.class);
                i0(i);
                activityListener.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
            } else {
                // With no premium packages loaded, an error toast shows the "No packages" code in
                // place of #ERROR_CODE#.
                Toast.makeText(activityListener, application.getLocalizedString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * initialIndex is not used; this behaves the same as showPremiumPage().
     */
    public final void showPremiumPageFromIndex(int initialIndex) {
        if (activityListener != null) {
            // Show the premium page
            if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                Intent i = new Intent(activityListener, PremiumActivity.class);
                i0(i);
                activityListener.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
            } else {
                Toast.makeText(activityListener, application.getLocalizedString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void showPremiumPageFromMenu() {
        if (activityListener != null) {
            // Show the premium page
            if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                Intent i = new Intent(activityListener, PremiumActivity.class);
                i0(i);
                activityListener.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
            } else {
                Toast.makeText(activityListener, application.getLocalizedString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void playStation(StationItem station, String audioId) {
        if (activityListener != null) activityListener.changeStation2(station, audioId);
    }

    public static final class TopSmoothScroller extends androidx.recyclerview.widget.x_2 {
        public TopSmoothScroller(Context context) {
            super(context);
        }

        @Override public final int h() {
            return -1;
        }
    }

    public final void openMainMenu() {
        if (activityListener != null) {
            ((MainActivity)activityListener).closeFragmentOnTop2();
        }
    }

    public final void showSideMenu() {
        if (activityListener != null) {
            ((MainActivity)activityListener).openSideMenu();
        }
    }

    public final void setToolbarTitle(String title) {
        if (activityListener != null) {
            ((TextView) ((MainActivity)activityListener).findViewById(R.id.txtToolbar)).setText(title);
        }
    }

    public final int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Value times 0.8 darkens the color by a fifth; for example value 1.0 becomes 0.8, while
        // hue and saturation stay the same.
        hsv[2] *= 0.8f; // value component (0.0 to 1.0) (scale by 0.X to darken color)
        color = Color.HSVToColor(hsv);
        return color;
    }

    public final boolean hasUserLoginChanged() {
        boolean userLoggedIn = application.r.a("userIdv9");
        // Compares the stored state with the current one and then stores the current one, so
        // calling this twice gives true at most once.
        boolean userLoginChanged = userLoggedIn != this.userLoggedIn;
        this.userLoggedIn = application.r.a("userIdv9");

        return userLoginChanged;
    }
}
