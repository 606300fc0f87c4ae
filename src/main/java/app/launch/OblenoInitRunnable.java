package app.launch;

import com.bratebex.listen.model.OblenoManager;

/**
 * Runnable that starts ObleNo initialisation through its manager singleton, and hands the phone's
 * players to the manager, so that live and on-demand URLs go out through the SDK.
 */
public final class OblenoInitRunnable implements Runnable {

    @Override
    public void run() {
        OblenoManager.getInstance().initObleNo();
        OblenoManager.getInstance().setUrlDecorationListener();
    }
}
