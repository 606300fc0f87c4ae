package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the tiles of a grid or list: half the spacing on every side of each item,
 * so neighbouring items end up one full spacing apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
