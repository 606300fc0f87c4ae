/*
 * Shows the station list as a vertical list and, when a row is tapped, starts that station
 * playing, records it as the current station, applies its theme, refreshes the home items and
 * returns to the main menu. The shared click listener reads each tapped view's tag as a
 * StationListItem, so every row it is attached to must carry one. onCreateView fills the page
 * manager from the station list feed, builds the adapter from those items, and only then starts
 * the feed load with the refresh spinner showing.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.MoreStationsAdapter;

import com.bratebex.listen.model.StationListItem;
import com.google.android.gms.internal.ads.AppLog;

import uk.co.freeradio.R;

public class MoreStationsFragment extends MoreStationsBaseFragment {
    public StationClickListener itemClickListener = new StationClickListener();

    public class StationClickListener implements View.OnClickListener {
        public StationClickListener() {
        }

        @Override
        public final void onClick(View view) {
            view.performHapticFeedback(1);
            // A tag of another type throws ClassCastException here; a null tag passes the cast and
            // then fails on toString in the next line.
            StationListItem stationListItem = (StationListItem) view.getTag();
            AppLog.debug(new StringBuilder("STA station: ").append(stationListItem.toString()).toString());
            AppLog.debug(new StringBuilder().append("STA stationName: "), stationListItem.stationName);
            // The root station is looked up by the item's name in the init feed, while the brand
            // code comes from the list item itself.
            MoreStationsFragment.this.playStation(MoreStationsFragment.this.application.initFeed.getRootStationByName(stationListItem.stationName), stationListItem.getBrandCode());
            // The current station and theme are updated after playback has been requested, and
            // before the home items are refreshed.
            MoreStationsFragment.this.application.currentStationFeed.setStationListItem(stationListItem);
            MoreStationsFragment.this.application.applyStationTheme(stationListItem);
            // This depends on HomeBaseFragment.instance being non-null when the tap happens.
            HomeBaseFragment.instance.refreshItems();
            MoreStationsFragment.this.openMainMenu();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        AppLog.debug("STA onCreateView() ALL");
        this.fragmentView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_more_stations, viewGroup, false);
        this.application.announceAccessibility(this.application.getLocalizedString("access_all_stations_page"));
        ((ImageButton) this.fragmentView.findViewById(R.id.btnClose)).setOnClickListener(this.closeClickListener);
        ((ImageButton) this.fragmentView.findViewById(R.id.btnClose)).setContentDescription(this.application.getLocalizedPair("access_misc_close_button", "access_suffix_button"));
        this.swipeRefresh = (SwipeRefreshLayout) this.fragmentView.findViewById(R.id.swpItems);
        // Pull-to-refresh is turned off, so the spinner is driven only from code.
        this.swipeRefresh.setEnabled(false);
        // Posting defers setRefreshing until the view is attached and laid out, so the spinner
        // shows while startFeed2 loads.
        this.swipeRefresh.post(new Runnable() {
            @Override
            public final void run() {
                MoreStationsFragment.this.swipeRefresh.setRefreshing(true);
            }
        });
        this.recyclerView = (RecyclerView) this.fragmentView.findViewById(R.id.recItems);
        // The page manager must be updated before getItems is handed to the adapter, or the list
        // starts from stale items.
        this.pageManager.updateItems(this.stationListFeed);
        this.stationsAdapter = new MoreStationsAdapter(this.pageManager.getItems());
        this.stationsAdapter.clickListener = this.itemClickListener;
        // Orientation 1 is vertical in LinearLayoutManager; the list is not reversed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 1, false);
        linearLayoutManager.setOrientation(1);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.stationsAdapter);
        setToolbarTitle(this.application.getLocalizedString("more_stations_header"));
        // The feed load starts only after the adapter is attached, so results have a list to show
        // in.
        startFeed2();
        return this.fragmentView;
    }
}
