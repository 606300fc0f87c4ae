/*
 * Runs one of two end-of-animation actions chosen by kind. Kind 0 treats the target as a view,
 * clears its animation and makes it visible. Any other kind pauses an audio player by turning off
 * play-when-ready, provided the player exists.
 */
package app.launch;

import android.view.View;

import com.bratebex.listen.controller.activity.MainActivity;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.ExoAudioPlayer;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class AnimationEndRunnable implements Runnable {

    public final int kind;
    public final Object target;


    public AnimationEndRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public void run() {
        switch (kind) {
            case 0: {
                View lytPlayBar = (View) target;
                MainActivity mainActivity = MainActivity.instance;
                AppLog.debug("GDPR onAnimationEnd()");
                lytPlayBar.clearAnimation();
                lytPlayBar.setVisibility(View.VISIBLE);
            }
            break;
            default: {
                SimpleExoPlayer player = ((ExoAudioPlayer) target).player;
                // setPlayWhenReady(false) pauses without releasing the player, so playback can
                // later resume from the same position.
                if (player != null) player.setPlayWhenReady(false);
            }
            break;
        }
    }
}
