/*
 * A linear layout manager whose smooth scrolls run through SpeedSmoothScroller. It holds a public
 * scroll speed in milliseconds per inch, 250 by default and 100 when built with the int
 * constructor. It also turns off predictive item animations.
 */
package com.bratebex.listen.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import scroll.SpeedSmoothScroller;

public class SpeedLinearLayoutManager extends LinearLayoutManager {
    private static final float MILLISECONDS_PER_INCH = 250f;
    /**
     * Public and mutable; it holds the speed for this manager, which is passed to each scroller it
     * creates.
     */
    public float millisecondsPerInch = MILLISECONDS_PER_INCH;


    @Override
    public final boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView skips the pre-layout pass used for predictive item animations.
        return false;
    }

    // LinearLayoutManager keeps no context, so none is asked for.
    public SpeedLinearLayoutManager() {
        super(null, VERTICAL, false);
    }

    public SpeedLinearLayoutManager(int orientation) {
        // Lays out vertically whatever the argument, and sets the faster speed of 100.
        super(null, VERTICAL, false);
        millisecondsPerInch = 100;
    }

    public SpeedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Orientation and other settings come from the XML attributes, and the speed stays at the
        // default of 250.
        super(context, attrs, defStyleAttr, defStyleRes);
        // set from XML attributes in android:layoutManager
    }


    // Starts a smooth scroll to the given position at this manager's speed
    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call and given this manager, so the target position
        // alone decides where it stops.
        final SpeedSmoothScroller linearSmoothScroller = new SpeedSmoothScroller(this, recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
