package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;

import uk.co.freeradio.R;

/**
 * The season tabs above a serial podcast's episodes: one tab per season number, the selected
 * one highlighted. A tab's tag is its season number, which the click listener reads.
 */
public final class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.SeasonHolder> {

    public final ArrayList<Integer> seasonNumbers;
    public final View.OnClickListener clickListener;
    public int selectedSeason = 0;

    public SeasonsAdapter(ArrayList<Integer> seasonNumbers, View.OnClickListener clickListener) {
        this.seasonNumbers = seasonNumbers != null ? seasonNumbers : new ArrayList<>();
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return seasonNumbers.size();
    }

    @Override
    public SeasonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeasonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_season, parent, false));
    }

    @Override
    public void onBindViewHolder(SeasonHolder holder, int position) {
        ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
        int season = seasonNumbers.get(position);
        holder.seasonText.setText(season == -1 ? app.getLocalizedString("audibles_all_episodes") : app.getLocalizedString("now_playing_podcast_season") + " " + season);
        holder.seasonText.setSelected(season == selectedSeason);
        holder.seasonText.setTextColor(season == selectedSeason ? app.getPrimaryColor() : holder.seasonText.getContext().getResources().getColor(R.color.grey_777));
        holder.itemView.setTag(season);
        holder.itemView.setOnClickListener(clickListener);
    }

    public static final class SeasonHolder extends RecyclerView.ViewHolder {
        public final TextView seasonText;

        public SeasonHolder(View itemView) {
            super(itemView);
            seasonText = (TextView) itemView.findViewById(R.id.txtSeason);
        }
    }
}
