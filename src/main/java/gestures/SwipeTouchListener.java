package gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a view's touches into press, tap and swipe calls. Subclasses
 * override the calls they need; the others do nothing.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    // A fling counts as a swipe past this distance (px) and speed (px/s) along its main axis.
    public static final int SWIPE_DISTANCE = 100;
    public static final int SWIPE_VELOCITY = 100;

    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                onPressDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap();
                // a tap is not taken: the view's own touch handling clicks it
                return false;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null || end == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) return false;
                    if (dx > 0) onSwipeRight(); else onSwipeLeft();
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) return false;
                    if (dy > 0) onSwipeDown(); else onSwipeUp();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        onTouch(event);
        return detector.onTouchEvent(event);
    }

    public void onTouch(MotionEvent event) {
    }

    public void onPressDown(MotionEvent event) {
    }

    public void onSingleTap() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
