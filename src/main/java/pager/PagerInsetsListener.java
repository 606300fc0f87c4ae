package pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import viewinsets.InsetsListener;
import viewinsets.ViewInsetsDispatcher;
import viewinsets.WindowInsetsState;

/**
 * Applies the window insets to the pager, dispatches them to every child and
 * returns them reduced to the smallest values reported by any child.
 */
public final class PagerInsetsListener implements InsetsListener {
    public final ViewPager pager;
    public final Rect insets;

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public WindowInsetsState onApplyInsets(View view, WindowInsetsState insets) {
        // Insets are first applied to the pager itself; if that consumes them, children get
        // nothing.
        WindowInsetsState source = ViewInsetsDispatcher.onApplyInsets(view, insets);
        if (source.impl.isConsumed()) {
            return source;
        }
        // The same Rect is reused on every call, so the result is only valid until the next
        // dispatch.
        Rect out = this.insets;
        out.left = source.left();
        out.top = source.top();
        out.right = source.right();
        out.bottom = source.bottom();
        // Each child gets the full source insets, not what earlier children left; the returned
        // insets are the per-side minimum. For example, children leaving top 24 and top 0 give top
        // 0.
        for(int i = 0, n = pager.getChildCount(); i < n; i++) {
            WindowInsetsState result = ViewInsetsDispatcher.dispatchApplyInsets(pager.getChildAt(i), source);
            out.left = Math.min(result.left(), out.left);
            out.top = Math.min(result.top(), out.top);
            out.right = Math.min(result.right(), out.right);
            out.bottom = Math.min(result.bottom(), out.bottom);
        }
        return source.replace(out.left, out.top, out.right, out.bottom);
    }
}
