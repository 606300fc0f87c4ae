package app.launch;

import app.ui.HomeFragment;

import com.bratebex.listen.controller.activity.MainActivity;

/**
 * Refreshes the activity and, when a destination was given, opens the
 * {@link HomeFragment} for it on the main activity one second later.
 */
public final class MainScreenRunnable implements Runnable {

    public final String destination;
    public final MainPlaybarActivity activity;


    public MainScreenRunnable(MainPlaybarActivity activity, String destination) {
        this.activity = activity;
        this.destination = destination;
    }


    @Override
    public void run() {
        activity.tint();
        activity.updateNowPlaying();
        // With no destination only the refresh runs.
        if (destination != null) {
            // The one second delay lets the main activity settle; if no MainActivity instance
            // exists then, the destination is dropped.
            activity.playBarLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MainActivity mainActivity = MainActivity.instance;
                    if (null != mainActivity) {
                        mainActivity.addFragmentOnTop2(HomeFragment.newInstance(destination), false);
                    }
                }
            }, 1000L);
        }
    }
}
