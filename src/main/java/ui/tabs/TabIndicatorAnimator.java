/*
 * Positions an indicator drawable between two tabs for a scroll offset from 0 to 1. Each
 * horizontal edge moves on its own easing curve, so the indicator stretches and then shrinks on
 * its way between the two tabs' bounds.
 */
package ui.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabIndicatorAnimator extends com.google.android.material.tabs.a_2 {
    @Override
    public final void b(TabLayout tabLayout, View startTab, View endTab, float offset, Drawable drawable) {
        RectF startBounds = com.google.android.material.tabs.a_2.a(tabLayout, startTab);
        RectF endBounds = com.google.android.material.tabs.a_2.a(tabLayout, endTab);
        float leftFraction;
        float rightFraction;
        // Moving right, the left edge follows 1−cos(πx/2), slow at first, and the right edge
        // follows sin(πx/2), fast at first, so the leading edge runs ahead; moving left swaps the
        // curves. At offset 0.5 the fractions are about 0.293 and 0.707.
        if (startBounds.left < endBounds.left) {
            leftFraction = (float) (1.0d - Math.cos((offset * 3.141592653589793d) / 2.0d));
            rightFraction = (float) Math.sin((offset * 3.141592653589793d) / 2.0d);
        } else {
            leftFraction = (float) Math.sin((offset * 3.141592653589793d) / 2.0d);
            rightFraction = (float) (1.0d - Math.cos((offset * 3.141592653589793d) / 2.0d));
        }
        // Linear interpolation between the start and end tab edges
        int startLeft = (int) startBounds.left;
        int left = Math.round(leftFraction * ((int) endBounds.left - startLeft)) + startLeft;
        int startRight = (int) startBounds.right;
        // Only the left and right bounds change; top and bottom come from the drawable's current
        // bounds. Example: start left 0, end left 100, fraction 0.293 gives left round(29.3) = 29.
        drawable.setBounds(left, drawable.getBounds().top, Math.round(rightFraction * ((int) endBounds.right - startRight)) + startRight, drawable.getBounds().bottom);
    }
}
