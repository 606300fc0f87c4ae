/*
 * Animation listener that sets a view to GONE once the animation ends, so the view no longer takes
 * layout space; start and repeat events do nothing.
 */
package com.bratebex.listen.controller.activity;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnAnimationEnd implements Animation.AnimationListener {
    private final View view;

    public HideOnAnimationEnd(final View view2) {
        this.view = view2;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
