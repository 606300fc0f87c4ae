package app.cast;

/**
 * Posted on the main looper by ChromecastPlayer.togglePlayback when called off the main thread:
 * pauses the cast device's playback there.
 */
public final class CutoffBuilder implements Runnable {

    public final ChromecastPlayer player;

    public CutoffBuilder(ChromecastPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.remoteMediaClient != null) {
            player.remoteMediaClient.pause();
        }
    }
}
