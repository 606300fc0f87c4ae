package com.renvolia.framework.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Mutes the live stream while a call rings or is taken and unmutes it when the call ends; only a
 * stream that was playing when the call started is touched.
 */
public final class PhoneStateHelper extends PhoneStateListener {

    public final StreamingServiceBinder binder;

    public boolean mutedForCall = false;

    public PhoneStateHelper(final StreamingServiceBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void onCallStateChanged(final int state, final String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (binder.isActive() && !mutedForCall) {
                    mutedForCall = true;
                    binder.sendMute();
                    binder.dispatchEvent(StreamingApplication.PlayerState.MUTE_FOR_CALL, null);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (mutedForCall) {
                    mutedForCall = false;
                    binder.sendUnmute();
                    binder.dispatchEvent(StreamingApplication.PlayerState.UNMUTE_CALL_END, null);
                }
                break;
            default:
                break;
        }
    }
}
