package media;

import com.renvolia.framework.player.StreamingServiceBinder;

/**
 * The once-a-second progress poll of the live-stream binder, posted on its handler; each run polls again
 * and posts the next run while the player plays.
 */
public final class ProgressUpdater implements Runnable {

    public final StreamingServiceBinder binder;

    public ProgressUpdater(StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public void run() {
        StreamingServiceBinder.pollProgress(binder);
    }
}
