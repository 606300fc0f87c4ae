package widget;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * Drives a frame animation drawn by a view: redraws the view for each frame and schedules the
 * next frame on the view's thread.
 */
public class AnimationCallback implements Drawable.Callback {

    public final Drawable drawable;
    public final View view;

    public AnimationCallback(Drawable drawable, View view) {
        this.drawable = drawable;
        this.view = view;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        view.invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        view.postDelayed(what, when - SystemClock.uptimeMillis());
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        view.removeCallbacks(what);
    }
}
