package app.launch;

import adsdk.AdSdkInitListener;
import adsdk.AdSdkInitStatus;

/**
 * Receives the ad SDK's initialization status; the status is not used further.
 */
public final class InterstitialLogCallback implements AdSdkInitListener {
    /**
     * Called once the ad SDK finishes initialising; both the status and the local value go unused.
     */
    @Override
    public void onInitialized(AdSdkInitStatus logLine) {
        int apiLevel = SplashActivity.DEFAULT_CODE;
        logLine.toString();
    }
}
