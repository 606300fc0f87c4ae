/*
 * Reacts to cast connection changes and player events by moving playback between the local player
 * and the cast session. As an Observer it receives AimChromecast connection states and feeds them
 * to setConnected; as an AudioEventListener it calls refreshPlayback for CHROMECAST_HIJACK and
 * CLOSE events. refreshPlayback stops whichever player is active, refreshes the remote state and,
 * when a callback is set, asks MainActivity to pop or scroll. app is assigned only by getInstance,
 * so the shared instance must come from there.
 */
package analytics2;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication;

import app.player.media.AudioEventListener;

import java.util.Observable;
import java.util.Observer;

public final class ChromecastController implements AudioEventListener, Observer {

    public interface ControllerCallback {}

    public static ChromecastController instance = null;

    public boolean connected = false;
    public ControllerCallback controllerCallback;

    /**
     * Null until getInstance assigns it; refreshPlayback dereferences it without a guard, while
     * setConnected catches the resulting exception.
     */
    public ListenMainApplication app;

    public ChromecastController() {
        new Runnable() {
            @Override
            public void run() {
                try {
                    refreshPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Retrieve singleton instance of ChromecastController
     *
     * @return singleton instance
     */
    public static ChromecastController getInstance() {
        if (instance == null) {
            instance = new ChromecastController();
            instance.app = (ListenMainApplication) ListenMainApplication.getInstance();
        }
        return instance;
    }

    @Override
    public void audioEventReceived(AudioEvent event) {
        // Only these two states trigger a refresh; every other event is ignored.
        if (event.state == StreamingApplication.PlayerState.CHROMECAST_HIJACK) {
            String newType = event.type.name();
            String newState = event.state.name();
            refreshPlayback();
        }
        if (event.state == StreamingApplication.PlayerState.CLOSE) {
            String newType = event.type.name();
            String newState = event.state.name();
            refreshPlayback();
        }
    }

    public final void setConnected(boolean isConnected) {
        try {
            // Acts only on a change, so repeated CONNECTED notifications do nothing.
            if (isConnected != connected) {
                connected = isConnected;

                if (!app.isStreamingPlaying()) {
                    if (app.isOnDemandPlaying()) {
                        app.isPlayerActive();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A streaming player is stopped with stopPlayer and then skipForward; otherwise an on-demand
     * or active player is stopped with stopPlayback and then skipBack. The remote state refresh
     * and the callback run in both cases, even when nothing was playing.
     */
    public final void refreshPlayback() {
        if (app.isStreamingPlaying()) {
            app.stopPlayer();

            app.skipForward();
        } else if (app.isOnDemandPlaying() || app.isPlayerActive()) {
            app.stopPlayback();

            app.skipBack();
        }

        ((AimChromecast) AimChromecast.getInstance()).refreshRemoteState();

        // controllerCallback must be a MainActivity, or this cast throws ClassCastException.
        if (controllerCallback != null) {
            ((MainActivity) controllerCallback).popFragmentOrScrollToTop();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            // Non-null arguments of other types, and connection states other than CONNECTED and
            // DISCONNECTED, are ignored.
            if (arg instanceof AimChromecast.ConnectionState) {
                AimChromecast.ConnectionState state = (AimChromecast.ConnectionState) arg;
                state.name();
                switch (state) {
                    case CONNECTED:
                        setConnected(true);
                        break;
                    case DISCONNECTED:
                        setConnected(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
