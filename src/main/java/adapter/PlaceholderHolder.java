/*
 * Holds a row view that needs no binding beyond the view itself.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }

}
