/*
 * Shows the list of stations for the more-stations page and switches playback to the one the user
 * taps. onCreateView fills the adapter from pageManager with what stationListFeed holds at that
 * moment, then calls startFeed2() to request fresh data. A tap plays the chosen station and stores
 * it as the current station list item. It then re-themes the app, refreshes the home page through
 * HomeBaseFragment.instance and pops the back stack down to its first entry.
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
import app.launch.MainPlaybarActivity;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.google.android.gms.internal.ads.AppLog;

import uk.co.freeradio.R;

public class BrandMoreStationsFragment extends MoreStationsBaseFragment
{	
	public BrandMoreStationsFragment() {
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, 
									ViewGroup container, 
									Bundle savedInstanceState) {
		AppLog.debug("STA onCreateView() BRAND");
		
		fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_more_stations, container, false);
		
		ListenMainApplication app = ((ListenMainApplication) application);

		//
		// Update accessibility
		String accessPageName = app.getLocalizedString("access_all_stations_page");
		app.announceAccessibility(accessPageName);
		
	    ((ImageButton) fragmentView.findViewById(R.id.btnClose)).setOnClickListener(closeClickListener);
	    String accessLabel = app.getLocalizedPair("access_misc_close_button", "access_suffix_button");
	    ((ImageButton) fragmentView.findViewById(R.id.btnClose)).setContentDescription(accessLabel);
	    
	    //
	    // Set empty items view
	    swipeRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swpItems);
	    // The pull-to-refresh gesture is turned off; the layout is used only to show its progress
	    // spinner while stations load.
	    swipeRefresh.setEnabled(false);
	    
		//
		// Show progress bar instead
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				// Posted rather than called directly, so the spinner is switched on in a later
				// pass of the UI thread's queue, after the view has been attached.
				swipeRefresh.setRefreshing(true);
			}
		});		    
		
		//
		// Set items list
		recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recItems);
		
		//
		// Set adapter & manager
		pageManager.updateItems(stationListFeed);
		stationsAdapter = new MoreStationsAdapter(pageManager.getItems());
		// Row taps go to stationClickListener3, which expects each row view's tag to hold a
		// StationListItem.
		stationsAdapter.clickListener = stationClickListener3;
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(stationsAdapter);
		
		setToolbarTitle(app.getLocalizedString("more_stations_header"));

		//
		// Request stations & schedule items		
		startFeed2();
					
		return fragmentView;
	}

	
	public View.OnClickListener stationClickListener3 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			view.performHapticFeedback(1);

			StationListItem station = (StationListItem) view.getTag();
			
			AppLog.debug("STA station: " + station.toString());
			AppLog.debug("STA stationName: " + station.stationName);
			
			//
			// Switch to station
			StationItem stationItem = ((ListenMainApplication) application).initFeed.getRootStationByName(station.stationName);
			// The station is looked up by name in initFeed, and the tapped list item's brand code
			// is passed along with it.
			playStation(stationItem, station.getBrandCode());
			//
			// Remember station item
			((ListenMainApplication) application).currentStationFeed.setStationListItem(station);
			((ListenMainApplication) application).applyStationTheme(station);
			// HomeBaseFragment.instance is the home page that HomeFragment publishes in its
			// onCreateView; refreshing it lets the newly chosen station show there.
			HomeBaseFragment.instance.refreshItems();
			//
			// Close all pages and show home page
			while (MainPlaybarActivity.currentInstance.getSupportFragmentManager().getBackStackEntryCount() > 1) {
				MainPlaybarActivity.currentInstance.getSupportFragmentManager().popBackStackImmediate();
			}
		}
	};

}
