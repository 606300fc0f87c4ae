/*
 * Adds fragment back-stack handling to PlayerActivity: a back-stack listener is registered in
 * onCreate and removed in onDestroy, and the back key is intercepted so that at the last fragment
 * of the task root it finishes the activity, and may also exit the application depending on
 * playback state.
 */
package advert.ui;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import uk.co.freeradio.R;

public class ContentActivity extends PlayerActivity {

    public FragmentManager fragmentManager = getSupportFragmentManager();
    public BackStackListener backStackListener = new BackStackListener();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered before backStackListener is nulled, since removal needs the same instance
        // that was added in onCreate.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = null;
        fragmentManager = null;
    }

    @Override
    public final void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // close activity when no more frags
            final int nCount = fragmentManager.getBackStackEntryCount() - 1;

            boolean eventHandled = false;
            if (nCount <= 0 && isTaskRoot()) {
                eventHandled = true;
                // Exits the application only when streaming isn't playing and on-demand is either
                // not playing or isOnDemandPlaying2 is true; otherwise only this activity
                // finishes.
                if ((!application.isOnDemandPlaying() || application.isOnDemandPlaying2()) && !application.isStreamingPlaying()) {
                    application.exit();
                    finish();
                } else {
                    finish();
                }
            }
            // Outside that case the key falls through to the superclass.
            return eventHandled || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    class BackStackListener implements FragmentManager.OnBackStackChangedListener {

        @Override
        public final void onBackStackChanged() {
            final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.lytContentFrame);
            if (frag != null) {
                frag.getClass().toString();
            }
        }

    }

}
