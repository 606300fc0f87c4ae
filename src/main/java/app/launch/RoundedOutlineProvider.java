package app.launch;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Gives a view a rounded-rectangle outline whose radius is fixed at construction.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {

    public final float radius;

    public RoundedOutlineProvider(float radius) {
        this.radius = radius;
    }


    @Override
    public void getOutline(View view, Outline outline) {
        int x = 0;
        int y1 = 0;
        int width = view.getWidth();
        float y2 = view.getHeight();
        float radius = this.radius;
        // extends past the bottom edge so only the top corners appear rounded
        int i = (int) (y2 + radius);
        // Example: a view 200 pixels high with radius 16 gets a rectangle from 0 to 216, so its
        // lower rounded corners fall below the view.
        outline.setRoundRect(x, y1, width, i, radius);
    }
}
