/*
 * Row holder that exposes the txtTitle text view. The row's root view must be a RelativeLayout, or
 * the constructor throws ClassCastException.
 */
package adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import uk.co.freeradio.R;

public final class TitleHolder extends RecyclerView.ViewHolder {

    public TextView titleText;

    public TitleHolder(View itemView) {
        super(itemView);
        RelativeLayout lytRow = (RelativeLayout) itemView;
        titleText = itemView.findViewById(R.id.txtTitle);
    }
}
