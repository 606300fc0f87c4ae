/*
 * The view's own inset handling runs first, and insets it consumes are returned unchanged.
 * Otherwise the system window insets seed a running minimum kept in a reused Rect. Every child
 * receives the same unconsumed insets, and each side is lowered to whatever that child returned.
 */
package pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Applies the window insets to the pager, dispatches them to every child and
 * returns them reduced to the smallest values reported by any child.
 */
public final class PagerInsetsListener implements OnApplyWindowInsetsListener {
    public final ViewPager pager;
    /**
     * Reused on every call, so its values are meaningful only within a single call.
     */
    public final Rect insets;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsetsCompat source = ViewCompat.onApplyWindowInsets(view, insets);
        if (source.isConsumed()) {
            return source;
        }
        Rect out = this.insets;
        out.left = source.getSystemWindowInsetLeft();
        out.top = source.getSystemWindowInsetTop();
        out.right = source.getSystemWindowInsetRight();
        out.bottom = source.getSystemWindowInsetBottom();
        for(int i = 0, n = pager.getChildCount(); i < n; i++) {
            // Every child gets the original insets, not what earlier children left. Example: a top
            // inset of 80 with children returning 80 and 0 gives a top of 0 in the result.
            WindowInsetsCompat result = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), source);
            out.left = Math.min(result.getSystemWindowInsetLeft(), out.left);
            out.top = Math.min(result.getSystemWindowInsetTop(), out.top);
            out.right = Math.min(result.getSystemWindowInsetRight(), out.right);
            out.bottom = Math.min(result.getSystemWindowInsetBottom(), out.bottom);
        }
        return source.replaceSystemWindowInsets(out.left, out.top, out.right, out.bottom);
    }
}
