package app.ui;

/**
 * Redraws the stations list on the main thread after the live player changes state, so each
 * row's play state matches the player.
 */
public final class StationsAudioStateTask implements Runnable {

    public final StationsFragment fragment;

    public StationsAudioStateTask(StationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
