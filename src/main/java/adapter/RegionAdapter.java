/*
 * Lists regions as coloured cards, each region a string map read by its "name" and "id" keys.
 * Every card takes the adapter's cardColor and the shared clickListener. Its button carries the
 * region id as its tag, for that listener to read.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import android.view.LayoutInflater;
import uk.co.freeradio.R;

public final class RegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<Map<String, String>> regions;

    /**
     * Read on each bind, so a change reaches visible cards only after they rebind. Left unset it
     * is 0, which Android treats as fully transparent.
     */
    public int cardColor;

    public View.OnClickListener clickListener;

    public RegionAdapter(final ArrayList<Map<String, String>> pRegions) {
        regions = pRegions;
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pHolder, final int pPosition) {
        final RegionHolder hldr = (RegionHolder) pHolder;
        final Map<String, String> region = regions.get(pPosition);

        hldr.card.setCardBackgroundColor(cardColor);
        hldr.nameView.setText(region.get("name"));

        hldr.button.setOnClickListener(clickListener);
        // The tag is the id string, not the map. A map with no "id" entry gives a null tag.
        hldr.button.setTag(region.get("id"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // There is a single view type, so viewType is not checked.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_region_station, viewGroup, false);
        return new RegionHolder(view);
    }

    public static final class RegionHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public TextView nameView;
        public FrameLayout button;

        public RegionHolder(final View pView) {
            super(pView);
            // The row layout's root view must be a CardView, or this cast throws.
            card = (CardView) pView;
            nameView = pView.findViewById(R.id.txtRegion);
            button = pView.findViewById(R.id.lytButton);
        }
    }
}
