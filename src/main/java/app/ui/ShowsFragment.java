/*
 * Lists the shows held in the application's shared secondaryShowsFeed as a two-column grid in
 * which items other than shows take the full width. onCreateView builds the grid from the feed's
 * current and highlighted shows, and shows the spinner when none have loaded yet. While resumed
 * the fragment observes the feed, and each update posts a ShowsRefreshTask that rebuilds the items
 * on the UI thread. A resume after the user's login has changed rebuilds them at once.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.PageItemAdapter;
import decoration.SpacingItemDecoration;

import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowPageManager;
import com.google.android.gms.internal.ads.AppLog;

import java.util.ArrayList;
import java.util.Observable;

import analytics2.AnalyticsTracker;

import uk.co.freeradio.R;

public class ShowsFragment extends ShowsBaseFragment {
	
	//
	// Show list
	public ShowPageManager showPageManager = new ShowPageManager();
	public SwipeRefreshLayout swipeRefresh;
	public RecyclerView recyclerView2;
	public PageItemAdapter showsAdapter;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, 
									final ViewGroup container, 
									final Bundle savedInstanceState) {
		fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_shows, container, false);

	    //
	    // Set empty items view
	    swipeRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.swpItems);
	    swipeRefresh.setEnabled(false);
	    // The spinner appears only when the shared feed has no shows yet, e.g. while the request
	    // started by HomeFragment's startBrandShowsFeed is still loading.
	    if (application.secondaryShowsFeed.getShows().size() == 0) {
			//
			// Show progress bar instead
			swipeRefresh.post(new Runnable() {
				@Override
				public void run() {
					swipeRefresh.setRefreshing(true);
				}
			});		    
		}
		
	    //
	    // Setup items list
	    recyclerView2 = (RecyclerView) fragmentView.findViewById(R.id.recItems);
	    showPageManager.updateItems(application.secondaryShowsFeed.getShows(), application.secondaryShowsFeed.getHighlightedShows());
	    ArrayList<PageItem> items = showPageManager.getItems();
	    showsAdapter = new PageItemAdapter(items);
		showsAdapter.showClickListener = showClickListener;
		showsAdapter.signInClickListener = signInClickListener;
		getActivity();
	    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
	    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	    // With 2 spans, a SHOW item takes 1 span so two sit in each row, and any other item type
	    // takes both; a header followed by three shows gives rows [header], [show, show], [show].
	    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
	    	// Fill columns for full width items
			@Override
			public int getSpanSize(int position) {
				PageItemType pageItemType = PageItemType.fromInt(showsAdapter.getItemViewType(position));
				switch (pageItemType) {
				case SHOW:
					return 1;
				default:
					return 2;
				}
			}	    	
	    });
	    recyclerView2.setHasFixedSize(false);
	    recyclerView2.setLayoutManager(layoutManager);
		// The spacing comes from the large_size dimension and is cut to whole pixels by the int
		// cast.
		int spacingInPixels = (int) getResources().getDimension(R.dimen.large_size);
		recyclerView2.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
		recyclerView2.setAdapter(showsAdapter);

		return fragmentView;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Paired with addObserver in onResume, so feed updates reach this fragment only while it
		// is resumed.
		application.secondaryShowsFeed.deleteObserver(this);
	}

	@Override
	public final void onResume() {
		// The login change is read before super.onResume() runs, so the value used below is the
		// one seen on entry to this method.
		boolean userLoginChanged = hasUserLoginChanged();
		super.onResume();
		application.secondaryShowsFeed.addObserver(this);

		if (!getUserVisibleHint()) return;
		AppLog.debug("15M onResume()");
		
		if (userLoginChanged) {
			AppLog.debug("15M Refresh list");

			// update items with new user login status
			ArrayList<Integer> brandIds = getArguments().getIntegerArrayList("brandStationIds");
			// Rebuilding from the feed and notifying the adapter refreshes the items after a login
			// status change.
			showPageManager.updateItems(application.secondaryShowsFeed.getShows(), application.secondaryShowsFeed.getHighlightedShows());
			showsAdapter.notifyDataSetChanged();
		}
		
		AnalyticsTracker.getInstance().trackScreen("/brand/", String.valueOf(getArguments().getInt("stationBrandId")), "shows");
	}
	
	@SuppressWarnings({"deprecation"})
	@Override
	public final void update(Observable observable, 
							Object data) {
		AppLog.debug("update()");
		
		//
		// Show shows
		if (observable == application.secondaryShowsFeed) {
			AppLog.debug("UPD observable == brandShowsFeed");

			AppLog.debug("UPD refresh()");
			if (recyclerView2 != null) {
				// Posting hands the rebuild to the UI thread through the list view; the null check
				// skips it before onCreateView has set up the list and adapter.
				recyclerView2.post(new ShowsRefreshTask(this));			
			}
		}
	}	
	
}
