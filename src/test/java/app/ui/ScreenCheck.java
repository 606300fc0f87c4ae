package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * What a listener on a phone of 360 by 740 dp sees of a window: each control (a clickable view) and
 * each text that shows must have a size, lie on the screen (or in a list that scrolls to it) and
 * be reached by a touch at its centre; a tap is a touch there.
 */
final class ScreenCheck {

    private ScreenCheck() {
    }

    /** The faults of the window's shown controls and texts, one line each. */
    static List<String> problems(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = new ArrayList<>();
        collect(root, root, found);
        return found;
    }

    /**
     * Taps the view by a touch at its centre, after checking that it shows and that the touch reaches
     * it (a text's touch reaches the control over or around it).
     */
    static void tap(View view) {
        View root = view.getRootView();
        List<String> faults = new ArrayList<>();
        check(root, view, faults);
        assertTrue(faults.toString(), faults.isEmpty());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(name(view) + " is reached by no touch", hit(root, (int) x, (int) y) != null);
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each shown view's place and size, and writes a picture of the window to target/walk/. */
    static void dump(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + name + " " + root.getWidth() + "x" + root.getHeight());
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/walk").mkdirs();
        try (OutputStream out = new FileOutputStream("target/walk/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String fault : problems(root)) {
            System.out.println("FAULT " + name + ": " + fault);
        }
    }

    private static void collect(View root, View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() || (view instanceof TextView && !((TextView) view).getText().toString().replace('\u00a0', ' ').trim().isEmpty())) {
            check(root, view, found);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!underPage((ViewGroup) view, i)) {
                    collect(root, ((ViewGroup) view).getChildAt(i), found);
                }
            }
        }
    }

    /** Whether a later child with a background (a page added over the others) covers that child whole. */
    private static boolean underPage(ViewGroup group, int index) {
        Rect child = place(group.getChildAt(index));
        for (int i = index + 1; i < group.getChildCount(); i++) {
            View over = group.getChildAt(i);
            if (over.getVisibility() == View.VISIBLE && over.getBackground() != null && place(over).contains(child)) {
                return true;
            }
        }
        return false;
    }

    private static void check(View root, View view, List<String> found) {
        String name = name(view);
        if (!view.isShown()) {
            found.add(name + " is not shown");
            return;
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            found.add(name + " is " + view.getWidth() + "x" + view.getHeight() + " px");
            return;
        }
        // a list shows what lies in it, in the direction it scrolls, as far as its own place on the screen
        Rect rect = place(view);
        boolean vertical = false;
        boolean horizontal = false;
        Rect bounds = new Rect(0, 0, root.getWidth(), root.getHeight());
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View scroller = (View) parent;
            if (scrolls(scroller, true) || scrolls(scroller, false)) {
                vertical |= scrolls(scroller, true);
                horizontal |= scrolls(scroller, false);
                if (!bounds.intersect(place(scroller))) {
                    return;
                }
            }
        }
        if ((!horizontal && (rect.left < bounds.left || rect.right > bounds.right))
                || (!vertical && (rect.top < bounds.top || rect.bottom > bounds.bottom))) {
            found.add(name + " at " + rect.toShortString() + " is off " + bounds.toShortString());
            return;
        }
        Rect shown = new Rect(rect);
        if (!shown.intersect(bounds)) {
            return;
        }
        if (view.isClickable() && !drawsSomething(view) && !"touch_outside".equals(entryName(view))) {
            found.add(name + " has no image or word");
        }
        if (view.isClickable()) {
            View hit = hit(root, shown.centerX(), shown.centerY());
            if (hit != null && hit != view && !isAncestor(view, hit)) {
                found.add(name + " is covered by " + name(hit));
            }
        }
    }

    private static boolean drawsSomething(View view) {
        if (view.getBackground() != null) {
            return true;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getWidth() > 0 && child.getHeight() > 0 && drawsSomething(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean scrolls(View view, boolean vertical) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() != null) {
            return vertical ? ((RecyclerView) view).getLayoutManager().canScrollVertically() : ((RecyclerView) view).getLayoutManager().canScrollHorizontally();
        }
        if (view instanceof ScrollView || view instanceof NestedScrollView || view instanceof AbsListView) {
            return vertical;
        }
        return !vertical && (view instanceof HorizontalScrollView || view instanceof ViewPager);
    }

    /** The topmost clickable view under the point, as a touch finds it. */
    private static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE || !place(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean isAncestor(View ancestor, View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The view's id name, or null: the material bottom sheet's scrim (touch_outside) draws nothing, by design. */
    private static String entryName(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String name(View view) {
        String id = entryName(view) != null ? "#" + entryName(view) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + text;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        Rect rect = place(view);
        System.out.println(indent + name(view) + " " + rect.left + "," + rect.top + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.INVISIBLE ? " INVISIBLE" : "") + (view.isClickable() ? " click" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
