package app.launch;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Receives the ad SDK's initialization status; the status is not used further.
 */
public final class InterstitialLogCallback implements OnInitializationCompleteListener {
    /**
     * Called once the ad SDK finishes initialising; both the status and the local value go unused.
     */
    @Override
    public void onInitializationComplete(InitializationStatus logLine) {
        int apiLevel = SplashActivity.DEFAULT_CODE;
        logLine.toString();
    }
}
