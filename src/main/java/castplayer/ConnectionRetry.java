package castplayer;

import com.renvolia.framework.chromecast.AimChromecast;

/**
 * Posted on the main thread after a cast load found the connection gone: selects the last cast
 * route again so that the device reconnects.
 */
public final class ConnectionRetry implements Runnable {

    public final AimChromecast chromecast;

    public ConnectionRetry(AimChromecast chromecast) {
        this.chromecast = chromecast;
    }

    @Override
    public void run() {
        if (chromecast.mediaRouter != null && chromecast.selectedRoute != null) {
            chromecast.mediaRouter.selectRoute(chromecast.selectedRoute);
        }
    }
}
