package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

import uk.co.freeradio.R;

/**
 * The stations tab: headings and station rows. A station row plays the station; its logo opens
 * the station's brand page. Both carry the StationListItem in their tag.
 */
public final class StationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ArrayList<PageItem> items;
    public final ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
    public View.OnClickListener stationClickListener;
    public View.OnClickListener brandClickListener;

    public StationListAdapter(ArrayList<PageItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        PageItemType type = PageItemType.values()[viewType];
        if (type == PageItemType.STATION) {
            return new MoreStationsAdapter.StationHolder(inflater.inflate(R.layout.row_more_stations_station, parent, false));
        }
        if (type == PageItemType.TITLE_LARGE) {
            return new MoreStationsAdapter.MoreStationsTitleHolder(inflater.inflate(R.layout.row_more_stations_title, parent, false));
        }
        return new TitleHolder(inflater.inflate(R.layout.row_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = items.get(position);
        if (holder instanceof MoreStationsAdapter.StationHolder) {
            MoreStationsAdapter.StationHolder stationHolder = (MoreStationsAdapter.StationHolder) holder;
            Glide.with(app).load(app.getStationLogo(item.station.stationCode)).transition(DrawableTransitionOptions.withCrossFade()).into(stationHolder.stationImage);
            stationHolder.nowPlayingLine1.setText(item.station.getName());
            stationHolder.nowPlayingLine2.setText(item.station.getTrackOrShowInfo());
            stationHolder.button.setTag(item.station);
            stationHolder.button.setOnClickListener(stationClickListener);
            stationHolder.stationImage.setTag(item.station);
            stationHolder.stationImage.setOnClickListener(brandClickListener);
        } else if (holder instanceof MoreStationsAdapter.MoreStationsTitleHolder) {
            ((MoreStationsAdapter.MoreStationsTitleHolder) holder).titleText.setText(item.title);
        } else {
            ((TitleHolder) holder).titleText.setText(item.title);
        }
    }
}
