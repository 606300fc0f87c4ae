package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Search results: section titles, stations, shows and podcasts, episodes, "more results"
 * buttons and dividers. Each tappable view carries in its tag what its listener reads: the
 * station, the page item, the episode or the search type.
 */
public final class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public java.util.List<PageItem> items = new ArrayList<>();
    public final ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

    public View.OnClickListener moreListener;
    public View.OnClickListener selectListener;
    public View.OnClickListener playListener;
    public View.OnClickListener previewListener;
    public View.OnClickListener alertListener;

    public void setItems(java.util.List<PageItem> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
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
        switch (PageItemType.values()[viewType]) {
            case TITLE:
                return new TitleHolder(inflater.inflate(R.layout.row_title, parent, false));
            case STATION:
                return new MoreStationsAdapter.StationHolder(inflater.inflate(R.layout.row_more_stations_station, parent, false));
            case SHOW:
                return new RowHolder(inflater.inflate(R.layout.row_podcast, parent, false));
            case AUDIBLE:
                return new RowHolder(inflater.inflate(R.layout.row_generic_audible, parent, false));
            case LOAD_MORE_BUTTON:
                return new RowHolder(inflater.inflate(R.layout.row_audibles_load_more, parent, false));
            default:
                return new RowHolder(inflater.inflate(R.layout.row_audibles_divider, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = items.get(position);
        switch (item.type) {
            case TITLE:
                ((TitleHolder) holder).titleText.setText(item.title);
                break;
            case STATION: {
                MoreStationsAdapter.StationHolder stationHolder = (MoreStationsAdapter.StationHolder) holder;
                Glide.with(app).load(app.getStationLogo(item.station.stationCode)).transition(DrawableTransitionOptions.withCrossFade()).into(stationHolder.stationImage);
                stationHolder.nowPlayingLine1.setText(item.station.getName());
                stationHolder.nowPlayingLine2.setText(item.station.getTrackOrShowInfo());
                stationHolder.button.setTag(item.station);
                stationHolder.button.setOnClickListener(playListener);
                break;
            }
            case SHOW: {
                RowHolder row = (RowHolder) holder;
                row.titleText.setText(item.show.getTitle());
                Glide.with(app).load(item.show.getImageUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(row.image);
                row.button.setTag(item);
                row.button.setOnClickListener(previewListener);
                break;
            }
            case AUDIBLE: {
                RowHolder row = (RowHolder) holder;
                row.titleText.setText(item.onDemand.title);
                if (row.infoText != null) {
                    row.infoText.setText(item.onDemand.getShow());
                }
                Glide.with(app).load(item.onDemand.imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(row.image);
                row.playView.setTag(item.onDemand);
                row.playView.setOnClickListener(selectListener);
                row.button.setTag(item.onDemand);
                row.button.setOnClickListener(moreListener);
                break;
            }
            case LOAD_MORE_BUTTON: {
                RowHolder row = (RowHolder) holder;
                row.titleText.setText(item.title);
                row.button.setTag(item.searchType);
                row.button.setOnClickListener(alertListener);
                break;
            }
            default:
                break;
        }
    }

    /** Holder of the show, episode and button rows; views a row lacks stay null. */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView infoText;
        public final ImageView image;
        public final View playView;
        public final View button;

        public RowHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txtTitle);
            infoText = (TextView) itemView.findViewById(R.id.txtShow);
            ImageView show = (ImageView) itemView.findViewById(R.id.imgShow);
            image = show != null ? show : (ImageView) itemView.findViewById(R.id.imgAudible);
            playView = itemView.findViewById(R.id.imgPlay);
            button = itemView.findViewById(R.id.lytButton);
        }
    }
}
