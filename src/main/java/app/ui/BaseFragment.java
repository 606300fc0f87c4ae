/*
 * Shared base for the app's screens: it takes the application from MainApplication.instance and
 * the host activity on attach, and drops both again on destroy and detach. On resume it registers
 * with the application and the AimChromecast instance for audio events, and on pause it
 * unregisters. It also keeps the login flag that subclasses compare through hasUserLoginChanged().
 * Its helpers route navigation, playback, premium and toolbar actions to the host activity, and
 * each does nothing once the fragment is detached.
 */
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
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;

import app.launch.MainPlaybarActivity;
import app.player.media.AudioEventListener;


import uk.co.freeradio.R;

/**
 * Base for the app's fragments. Holds the shared application and activity
 * references and the helpers used by the concrete fragments.
 */
public class BaseFragment extends Fragment implements AudioEventListener {

    /**
     * Set in onCreate and cleared in onDestroy, so the lifecycle methods below check it for null
     * before using it.
     */
    public ListenMainApplication application;
    /**
     * The host activity, cast on attach and cleared on detach; every helper below checks it for
     * null first.
     */
    public MainPlaybarActivity activityListener = null;
    /**
     * Set by subclasses when they inflate their layout, and cleared here in onDestroy.
     */
    public ViewGroup fragmentView = null;
    public Handler handler;

    // LOGIN ===================================================================
    // =========================================================================

    public boolean userLoggedIn = false;

    // FLOW ====================================================================
    // =========================================================================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainPlaybarActivity or this cast throws; several helpers go further
        // and cast it to MainActivity.
        activityListener = (MainPlaybarActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get references
        application = (ListenMainApplication) MainApplication.instance;
        // If the application is missing, setup stops here: handler stays null and userLoggedIn
        // stays false.
        if (application == null) return;

        Context context = application.getApplicationContext();
        if (context == null) return;

        // The application's shared handler, so fragments post to the same queue as the
        // application.
        handler = application.handler;

        // Store user login status
        userLoggedIn = application.settings.contains("userIdv9");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        application = null;
        fragmentView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activityListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (application != null) {
            application.removeListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);
            // Taking the login state at pause time means that a login done in another activity
            // while this one is paused shows up as a change in hasUserLoginChanged() on the next
            // resume.
            userLoggedIn = application.settings.contains("userIdv9");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (application != null) {
            application.addListener(this);
            AimChromecast.getInstance().addAudioEventListener(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onResume() is called again when the fragment becomes visible, but only once it is
        // resumed; earlier, the normal resume does it.
        if (isVisibleToUser && isResumed()) {
            // Stuff to do *when* the Fragment is actually visible
            this.onResume();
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
        // Smoothly scrolls the list back to its first item; any failure is caught and ignored, for
        // example a view with no layout manager, which leaves the list where it is.
        AppLog.debug("SCR scrollToTop()");

        try {
            TopSmoothScroller scroller = new TopSmoothScroller(this.getContext());
            // Target position 0; getVerticalSnapPreference() returning -1 lines the target up with the top of the list.
            scroller.setTargetPosition(0);  // set target position
            view.getLayoutManager().startSmoothScroll(scroller);
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces the content frame with the given fragment: the current one fades out, the shared
     * image animates between the two, and the new one fades in, each fade lasting 300 ms. A
     * fragment must already be in lytContentFrame, the host must be a MainActivity, and the new
     * fragment must be a BaseFragment, or the casts and calls below throw.
     */
    public void addFragmentWithTransition(Fragment fragment, ImageView sharedImage) {
        if (activityListener != null) {
            MainActivity activity = (MainActivity)activityListener;
            AppLog.debug("ANI addFragmentOnTopShow(" + fragment.getClass().getSimpleName() + ")");
            if (!activity.isDestroyed()) {
                FragmentManager manager = activity.fragmentManager;
                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();

                // Fade out the current content
                Fragment currentFragment = activity.fragmentManager.findFragmentById(R.id.lytContentFrame);
                Transition exitTransition = new Fade();
                exitTransition.setDuration(300L);
                currentFragment.setExitTransition(exitTransition);

                transaction.replace(R.id.lytContentFrame, fragment, null);
                // The back stack entry is named after the fragment's simple class name, so
                // pressing back restores the previous content.
                transaction.addToBackStack(fragment.getClass().getSimpleName());

                // Share the image between both fragments
                String transitionName = sharedImage.getTransitionName();
                // The shared image needs a unique transition name, or this throws before the
                // transaction is committed.
                transaction.addSharedElement(sharedImage, transitionName);
                // commit() only schedules the transaction, so the enter transition set below is
                // still in place before it runs.
                transaction.commit();
                AppLog.debug("ANI transitionName: " + sharedImage.getTransitionName());

                // Fade in the new fragment
                Transition enterTransition = new Fade();
                enterTransition.setDuration(300L);
                fragment.setEnterTransition(enterTransition);

                BaseFragment baseFragment = (BaseFragment) fragment;
                // Turns on the toolbar's up arrow and lets the activity adjust the toolbar for the
                // new fragment.
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                activity.updateToolbarForFragment(baseFragment);
            }
        }
    }

    /**
     * Hands the fragment to MainActivity to be added on top with a fade; addToBackStack decides
     * whether back returns to the current screen.
     */
    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        if (activityListener != null) {
            ((MainActivity)activityListener).addFragmentOnTopWithFade2(fragment, addToBackStack);
        }
    }

    /**
     * Opens the premium screen with a slide-up animation only if at least one premium package is
     * available. With none, it shows a toast whose #ERROR_CODE# placeholder is filled with "No
     * packages".
     */
    public void showPremiumPage() {
        if (activityListener != null) {
            // Show the premium page
            if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                Intent i = new Intent(activityListener, PremiumActivity.class);
                startActivity(i);
                activityListener.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
            } else {
                // In this branch the application must still be set, since its localized string is
                // read here.
                Toast.makeText(activityListener, application.getLocalizedString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same flow and same result as showPremiumPage().
     */
    public final void showPremiumPageFromIndex(int initialIndex) {
        if (activityListener != null) {
            // Show the premium page
            if (RevenueCatManager.getInstance().countPremiumPackages() > 0) {
                Intent i = new Intent(activityListener, PremiumActivity.class);
                startActivity(i);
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
                startActivity(i);
                activityListener.overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_nothing);
            } else {
                Toast.makeText(activityListener, application.getLocalizedString("rc_purchase_error").replace("#ERROR_CODE#", "No packages"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Forwards the station and audio id to the host activity's changeStation; nothing happens when
     * detached.
     */
    public final void playStation(StationItem station, String audioId) {
        if (activityListener != null) activityListener.changeStation(station, audioId);
    }

    /**
     * Smooth scroller whose target ends up flush with the top of the list instead of just coming
     * into view.
     */
    public static final class TopSmoothScroller extends androidx.recyclerview.widget.LinearSmoothScroller {
        public TopSmoothScroller(Context context) {
            super(context);
        }

        @Override public final int getVerticalSnapPreference() {
            return -1;
        }
    }

    /**
     * Returns to the main menu by asking MainActivity to close the fragment on top.
     */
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

    /**
     * Looks up txtToolbar in the activity on every call, so that view must exist in the host
     * layout.
     */
    public final void setToolbarTitle(String title) {
        if (activityListener != null) {
            ((TextView) ((MainActivity)activityListener).findViewById(R.id.txtToolbar)).setText(title);
        }
    }

    /**
     * Keeps hue and saturation and scales the HSV value by 0.8. For example, white (value 1.0)
     * becomes value 0.8, which is RGB 204, 204, 204.
     */
    public final int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component (0.0 to 1.0) (scale by 0.X to darken color)
        // The one-argument HSVToColor always returns a fully opaque color, so any alpha in the
        // input is not kept.
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Reports true once for each change in whether the "userIdv9" setting exists, then stores the
     * new state. For example, stored false and key now present returns true and stores true, and
     * the next call returns false. The application must be set.
     */
    public final boolean hasUserLoginChanged() {
        boolean userLoggedIn = application.settings.contains("userIdv9");
        boolean userLoginChanged = userLoggedIn != this.userLoggedIn;
        this.userLoggedIn = application.settings.contains("userIdv9");

        return userLoginChanged;
    }
}
