package vehicle;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import app.data.ClusterLoader;

/**
 * Tells whether the device is connected to a car (the system is in car mode), and records the
 * user's driving and car states in the store.
 */
public final class CarConnectionDetector {
    public final Context context;
    public final ClusterLoader store;

    public CarConnectionDetector(final Context context, final ClusterLoader store) {
        this.context = context;
        this.store = store;
    }

    public static boolean isConnected(final Context context) {
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    public void record(final boolean userDriving, final boolean carConnected) {
        store.setDriving(userDriving);
        store.setConnected(carConnected);
    }
}
