/*
 * Call-state listener that steps playback of the bound on-demand binder around phone calls. When a
 * call rings or goes off-hook while audio plays unpaused, it sets resumeAfterCall and runs the
 * binder's refresh routine. When the line goes idle with the flag set, it runs the routine again
 * only if the binder is paused, then clears the flag.
 */
package app.player.media;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renvolia.framework.player.OnDemandServiceBinder;

public final class CallStateListener extends PhoneStateListener {

    public final OnDemandServiceBinder binder;

    /**
     * Stays false unless a call interrupted active playback, so an idle event on its own does
     * nothing.
     */
    public boolean resumeAfterCall = false;

    public CallStateListener(final OnDemandServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onCallStateChanged(final int state, final String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (binder.isPlaying() && !binder.paused) {
                    resumeAfterCall = true;
                    binder.refreshMediaSessionOnNoisy();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (resumeAfterCall) {
                    if (binder.paused) {
                        binder.refreshMediaSessionOnNoisy();
                    }
                    resumeAfterCall = false;
                }
                break;
            default: // ignore other states
                break;
        }
    }
}
