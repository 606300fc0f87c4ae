/*
 * A vertical RecyclerView that takes over a touch gesture only once its movement is mostly
 * vertical, so horizontal drags still reach its children. The distance moved on each axis is
 * summed from DOWN onward. When either sum passes the touch slop, the gesture is locked to
 * whichever axis has moved more. The fields hold this state between calls for the length of one
 * gesture.
 */
package com.bratebex.listen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class RPVerticalRecyclerView extends RecyclerView {

    private static final int AXIS_X = 1;

    private static final int AXIS_Y = 0;

    public final int touchSlop;

    public float totalDx;

    public float totalDy;

    public float lastX;

    public float lastY;

    /**
     * -1 while no axis has been chosen in the current gesture, otherwise AXIS_X or AXIS_Y.
     */
    public int lockedAxis;

    public RPVerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each DOWN starts a new gesture, so the sums and the lock are reset here.
                totalDx = 0;
                totalDy = 0;
                lastX = event.getX();
                lastY = event.getY();
                lockedAxis = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX();
                float dy = event.getY();
                // Absolute step sizes are summed, so moving back and forth still adds to the total
                // instead of cancelling out.
                totalDx += Math.abs(dx - lastX);
                totalDy += Math.abs(dy - lastY);
                lastX = dx;
                lastY = dy;
                break;
        }

        // The parent is called on every event so RecyclerView keeps tracking the gesture, even
        // when the answer below overrides it.
        boolean isInterceptTouchEvent = super.onInterceptTouchEvent(event);
        if (isInterceptTouchEvent) {
            // The axis is chosen once per gesture. For example, with a slop of 16, totalDy 20 and
            // totalDx 5, the lock goes to Y and the gesture is intercepted from then on.
            if (((totalDy > touchSlop) || (totalDx > touchSlop))
                    && (lockedAxis == -1)) {
                lockedAxis = Math.abs(totalDy) > Math.abs(totalDx) ? AXIS_Y
                        : AXIS_X;
            }

            // Only intercept once the gesture is locked to the vertical axis
            if (lockedAxis == AXIS_Y) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

}
