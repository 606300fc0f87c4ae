/*
 * After each scroll along the list's orientation, every attached child is scaled down in
 * proportion to how far its center lies from the list's center. The horizontal case also fades
 * children by that same distance. A scroll along the other axis is refused with 0, so nothing
 * moves. Children keep their last scale until the next scroll.
 */
package com.bratebex.listen.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shrinks children by their distance from the center of the list while scrolling.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    public CenterZoomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public final int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the axis that matches the orientation scrolls; the other branch returns 0 to report
        // no movement.
        if (getOrientation() == VERTICAL) {
            final int scrolled = super.scrollVerticallyBy(dy, recycler, state);
            float midpoint = getHeight() / 2.f;
            float d0 = 0.f;
            // Beyond 1.5 times the half-height from the center, a child stays at the minimum scale
            // s1.
            float d1 = 1.5f * midpoint;
            float s0 = 1.0f;
            float s1 = 0.5f;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The center of the child's bounds including its item decorations, so space added
                // by decorations shifts the point that is measured.
                float childMidpoint = (child.getBottom() + getBottomDecorationHeight(child) + child.getTop() - getTopDecorationHeight(child)) / 2.f;
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                // Linear from scale 1 at the center to 0.5 at d1. With a height of 1000, the
                // midpoint is 500 and d1 is 750. A child centered at 500 gets 1, one centered at
                // 125 (d = 375) gets 0.75, and one 750 or more away gets 0.5.
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            return 0;
        }
    }

    @Override
    public final int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == HORIZONTAL) {
            final int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float midpoint = getWidth() / 2.f;
            float d0 = 0.f;
            float d1 = 1.5f * midpoint;
            float s0 = 1.f;
            float s1 = 0.5f;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMidpoint = (child.getRight() + getRightDecorationWidth(child) + child.getLeft() - getLeftDecorationWidth(child)) / 2.f;
                float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                // The alpha falls faster than the scale: scale 1 gives alpha 1, 0.75 gives 0.625
                // and 0.5 gives 0.25.
                float scale2 = scale - ((1 - scale) / 2.0F);
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setAlpha(scale2);
            }
            return scrolled;
        } else {
            return 0;
        }
    }

}
