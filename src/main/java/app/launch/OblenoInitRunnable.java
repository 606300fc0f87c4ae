package app.launch;

import com.bratebex.listen.model.OblenoManager;

/**
 * Runnable that starts ObleNo initialisation through its manager singleton.
 */
public final class OblenoInitRunnable implements Runnable {

    @Override
    public void run() {
        OblenoManager.getInstance().initObleNo();
    }
}
