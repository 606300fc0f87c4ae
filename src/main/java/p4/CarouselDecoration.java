package p4;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page dots under a horizontal carousel: one dot per item, the dot of the first visible item in
 * the active colour and the others in the inactive colour. Leaves room for the dots below the
 * items.
 */
public class CarouselDecoration extends RecyclerView.ItemDecoration {

    public final int activeColor;
    public final int inactiveColor;
    public final float density = Resources.getSystem().getDisplayMetrics().density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Number of dots: the carousel's item count, set by the list that shows it.
    public int itemCount = 0;

    public CarouselDecoration(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = (int) (16 * density);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = itemCount;
        if (count < 2) {
            return;
        }
        int active = 0;
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            active = Math.max(0, ((LinearLayoutManager) parent.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        }
        float radius = 3 * density;
        float gap = 10 * density;
        float start = (parent.getWidth() - (count - 1) * gap) / 2f;
        float y = parent.getHeight() - 8 * density;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == active ? activeColor : inactiveColor);
            c.drawCircle(start + i * gap, y, radius, paint);
        }
    }
}
