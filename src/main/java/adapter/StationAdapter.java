package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.model.StationItem;

import java.util.ArrayList;

import uk.co.freeradio.R;

/**
 * The settings' region section: one row per station whose region the user has chosen. A row
 * carries its StationItem in its tag for the click listener, which opens the region choice.
 */
public final class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationRowHolder> {

    public final ArrayList<StationItem> stations;
    public View.OnClickListener clickListener;

    public StationAdapter(ArrayList<StationItem> stations) {
        this.stations = stations;
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    @Override
    public StationRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StationRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_settings_station, parent, false));
    }

    @Override
    public void onBindViewHolder(StationRowHolder holder, int position) {
        StationItem station = stations.get(position);
        holder.nameText.setText(station.getName());
        holder.itemView.setTag(station);
        holder.itemView.setOnClickListener(clickListener);
    }

    public static final class StationRowHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;

        public StationRowHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txtTitle);
        }
    }
}
