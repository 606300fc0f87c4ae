/*
 * Row holder for a nested list: it finds the row's recItems RecyclerView and builds a
 * SpeedLinearLayoutManager set to horizontal orientation, exposing both as public fields for the
 * binding code.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.renvolia.framework.controller.MainApplication;

import uk.co.freeradio.R;

public final class ItemListHolder extends RecyclerView.ViewHolder {

    public RecyclerView itemList;
    public SpeedLinearLayoutManager layoutManager;

    public ItemListHolder(View view){
        super(view);


        itemList = view.findViewById(R.id.recItems);

        final ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

        // Each holder gets a fresh manager, because a layout manager can belong to only one
        // RecyclerView at a time.
        layoutManager = new SpeedLinearLayoutManager();
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    }
}
