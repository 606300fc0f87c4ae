package scroll;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.bratebex.listen.view.SpeedLinearLayoutManager;

/**
 * Smooth scroller that moves at its layout manager's speed (milliseconds per inch).
 */
public class SpeedSmoothScroller extends LinearSmoothScroller {

    public final SpeedLinearLayoutManager manager;

    public SpeedSmoothScroller(SpeedLinearLayoutManager manager, Context context) {
        super(context);
        this.manager = manager;
    }

    @Override
    public android.graphics.PointF computeScrollVectorForPosition(int targetPosition) {
        return manager.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return manager.millisecondsPerInch / displayMetrics.densityDpi;
    }
}
