/*
 * Adapter over a fixed list with two kinds of row, titles and stations. Station rows show the
 * station logo and, when a URL exists, a now-playing image. They also show a speaker mark when
 * that station is the app's current station and playing, the station name, track or show info, and
 * spoken accessibility text. The station is set as the tag of each row's button, so one
 * clickListener serves every station.
 */
package adapter;

import android.view.ViewGroup;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.Glide;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingApplication;

import java.util.ArrayList;

import android.view.LayoutInflater;
import uk.co.freeradio.R;

public final class MoreStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ListenMainApplication app;
    /**
     * The caller's list is held by reference. Changes made to it must be followed by a notify call
     * for the rows to update.
     */
    public ArrayList<PageItem> items;
    public View.OnClickListener clickListener;

    public MoreStationsAdapter(ArrayList<PageItem> intItems) {
        items = intItems;
        app = (ListenMainApplication) MainApplication.instance;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(final int intLine) {
        PageItem item = items.get(intLine);
        // The enum's numeric value is the view type, matching the values checked in
        // onCreateViewHolder.
        return item.type.getValue();
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PageItem item = items.get(position);

        // Types other than TITLE and STATION bind nothing here, and onCreateViewHolder builds
        // holders for only those two.
        switch (item.type) {
            case TITLE: {
                MoreStationsTitleHolder titleHolder = (MoreStationsTitleHolder) holder;
                titleHolder.titleText.setText(item.title);
                break;
            }
            case STATION: {
                StationHolder stationHolder = (StationHolder) holder;
                // The logo is always loaded; the now-playing image is loaded only when there is a
                // URL, and is cleared otherwise so a recycled row does not keep an earlier image.
                Glide.with(app).load(app.getStationLogo(item.station.stationCode)).transition(DrawableTransitionOptions.withCrossFade()).into(stationHolder.stationImage);
                String nowPlayingImageUrl = item.station.getNowPlayingSmallImageUrl();
                if (nowPlayingImageUrl != null) {
                    Glide.with(app).load(nowPlayingImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(stationHolder.nowPlayingImage);
                } else {
                    Glide.with(app).clear(stationHolder.nowPlayingImage);
                }

                // A station counts as current when the current station's id equals this row's
                // stationCode.
                if (app.currentStation != null && app.currentStation.getId().equals(item.station.stationCode)) {
                    // For the current station, the speaker shows only in the PLAYING state. A
                    // paused or buffering current station hides it.
                    if (app.lastPlayerState == StreamingApplication.PlayerState.PLAYING) {
                        stationHolder.speakerImage.setVisibility(View.VISIBLE);
                    } else {
                        stationHolder.speakerImage.setVisibility(View.GONE);
                    }
                } else {
                    stationHolder.speakerImage.setVisibility(View.GONE);
                }

                stationHolder.nowPlayingLine1.setText(item.station.getName());
                stationHolder.nowPlayingLine2.setText(item.station.getTrackOrShowInfo());
                // A TextView with marquee ellipsizing scrolls only while it is selected.
                stationHolder.nowPlayingLine2.setSelected(true);
                stationHolder.button.setOnClickListener(clickListener);
                stationHolder.button.setHapticFeedbackEnabled(true);
                stationHolder.button.setTag(item.station);
                String accessibility;
                // The generic text is fetched every time but used only when the station has no
                // track info.
                String generic = app.getLocalizedPair("access_home_station_button", "access_suffix_button");
                if (item.station.hasTrackInfo()) {
                    String sub = app.getLocalizedPair("access_home_station_with_track_button", "access_suffix_button");
                    // Fills the #TRACK# and #ARTIST# placeholders. Example: "#ARTIST# - #TRACK# on
                    // #STATION#" becomes "A - T on #STATION#", and #STATION# is filled on the next
                    // line.
                    sub = sub.replace("#TRACK#", item.station.getTrack()).replace("#ARTIST#", item.station.getArtist());
                    accessibility = sub;
                } else {
                    accessibility = generic;
                }

                // The #STATION# placeholder is filled in either branch. It uses the stationName
                // field, while the visible line uses getName().
                accessibility = accessibility.replace("#STATION#", item.station.stationName);

                stationHolder.button.setContentDescription(accessibility);
                break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == PageItemType.TITLE.getValue()) {
            View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_stations_title, parent, false);
            return new MoreStationsTitleHolder(titleView);
        } else if (viewType == PageItemType.STATION.getValue()) {
            View stationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_stations_station, parent, false);
            return new StationHolder(stationView);
        }
        // Any other view type reaches this null return.
        return null;
    }

    public static final class MoreStationsTitleHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public MoreStationsTitleHolder(View itemView) {
            super(itemView);
            // This cast requires the layout root to be a RelativeLayout; the cast result itself is
            // not used.
            RelativeLayout layout = (RelativeLayout) itemView;
            titleText = itemView.findViewById(R.id.txtTitle);
        }
    }

    public static final class StationHolder extends RecyclerView.ViewHolder {
        public ImageView nowPlayingImage;
        public ImageView stationImage;
        public ImageView speakerImage;
        public TextView nowPlayingLine1;
        public TextView nowPlayingLine2;
        public FrameLayout button;

        public StationHolder(View itemView) {
            super(itemView);
            // The layout root must be a CardView or this cast throws ClassCastException.
            CardView cardView = (CardView) itemView;
            nowPlayingImage = itemView.findViewById(R.id.imgNowPlaying);
            stationImage = itemView.findViewById(R.id.imgStation);
            speakerImage = itemView.findViewById(R.id.imgSpeaker);
            nowPlayingLine1 = itemView.findViewById(R.id.txtNowPlayingLine1);
            nowPlayingLine2 = itemView.findViewById(R.id.txtNowPlayingLine2);
            button = itemView.findViewById(R.id.lytButton);
        }
    }
}
