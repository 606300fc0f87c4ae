/*
 * Builds a brand's home page, a list that combines the brand's stations with highlighted and
 * regular content blocks under the brand's name and colour. newInstance stores the brand code in
 * the arguments, and onCreateView reads it back and takes the brand name and colour from the
 * brand's first station. onCreateView also wires the adapter's click listeners and starts two
 * feeds: a blocks feed held by this fragment and the application's shared secondary shows feed.
 * While the fragment is resumed it observes both feeds, and each update rebuilds the page items on
 * the UI thread through refreshItems. The fragment also publishes itself as
 * HomeBaseFragment.instance so other pages can ask it to refresh.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.HomePageAdapter;
import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.BlocksFeed;
import com.bratebex.listen.model.BrandPageManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.ArrayList;
import java.util.Observable;

import uk.co.freeradio.R;

public class HomeFragment extends HomeBaseFragment {

	/**
	 * Stations of this brand, loaded in onCreateView; the first entry supplies the brand name and
	 * colour, and refreshItems does nothing while this is null.
	 */
	public ArrayList<StationListItem> stations;
	public BlocksFeed blocksFeed = new BlocksFeed();
	/**
	 * Set when highlighted blocks first arrive, so the scroll-to-top animation in refreshItems
	 * runs only once per fragment instance.
	 */
	public boolean blocksLoaded = false;
	public String brandCode = null;
	public String brandName = null;
	/**
	 * Colour for the brand header; it starts as the app's primary colour and is replaced by the
	 * first station's colour when that string parses.
	 */
	public int brandColour = 0;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * onCreateView reads the code back under the same "stationBrandCode" key and calls getString
	 * on the arguments, so the fragment needs arguments set up as they are here.
	 */
	public static HomeFragment newInstance(String aBrandCode) {
		HomeFragment f = new HomeFragment();

		Bundle args = new Bundle();
		args.putString("stationBrandCode", aBrandCode);
		f.setArguments(args);

		return f;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, 
									ViewGroup container, 
									Bundle savedInstanceState) {
		fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
		
		ListenMainApplication app = (ListenMainApplication) application;
		// Without the application or its stations feed, the bare inflated layout is returned and
		// none of the list, feeds or listeners below are set up.
		if (null == app || null == app.appStationsFeed) return fragmentView;

		app.refreshStationTheme();
		
		Bundle args = getArguments();
		brandCode = args.getString("stationBrandCode");

		//
		// Init feed items view
		recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recItems);
		
		//
		// Init page manager and adapter
		homePageManager = new BrandPageManager();
		// The brand needs at least one station, because get(0) below supplies the name and the
		// colour.
		stations = app.appStationsFeed.getStationsByBrand(brandCode);
		brandName = stations.get(0).getBrandName();
		// Falls back to the first station's own name when it carries no brand name.
		if (null == brandName) brandName = stations.get(0).getName();
		brandColour = app.getPrimaryColor();
		try {
			// Color.parseColor throws for a null string or one it cannot read, such as "blue-ish";
			// the catch then keeps the primary colour set on the line above.
			brandColour = Color.parseColor(stations.get(0).stationBrandColour);
		} catch (Exception ex) {
			// keep the primary colour
		}
		// The blocks feed is only started further down, so this first build uses whatever
		// blocksFeed already holds; later feed updates rebuild the page in refreshItems.
		homePageManager.updateItems(stations, 
									blocksFeed.getHighlightedBlocks(), 
									blocksFeed.getBlocks(), 
									brandName, 
									brandColour);
		adapter = new HomePageAdapter(homePageManager.getItems());
		
		adapter.moreStationsListener = moreStationsListener;
		adapter.stationListener = 	stationClickListener2;
		adapter.titleClickListener = stationInfoListener;
		adapter.messageStationListener = 	messageStudioListener;
		adapter.playlistListener = playlistListener;
		adapter.promoClickListener = 	blockClickListener;
		adapter.promoButtonListener = promoAudioListener;
		adapter.showsListener = showsClickListener;
		adapter.pageScrollListener = itemListener;
		adapter.premiumListener = premiumClickListener;

		//
		// Set up ads
		computeAdSize();
		adapter.notifyDataSetChanged();

		//
		// Init feed items list
		RecyclerView.LayoutManager layoutManager = new SpeedLinearLayoutManager();
		((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setHasFixedSize(false);
		// A zero change duration keeps rows from cross-fading each time a feed update rebuilds the
		// items.
		recyclerView.getItemAnimator().setChangeDuration(0);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		// Publishes this fragment as the shared HomeBaseFragment instance.
		HomeBaseFragment.instance = this;
		
		//
		// Set title
		//
		String tag = brandName;
		application.pendingStreamUrl = tag;
		setToolbarTitle(tag);

		//
		// Start brand blocks feed
		startAppBlocksFeed();

		//
		// Start brand shows feed
		startBrandShowsFeed();
		
		return fragmentView;
	}

	/**
	 * Restarts the brand blocks feed: any running load is stopped first, then the feed is set to
	 * update in the background every 600 in the feed's interval units. Its URL comes from the
	 * configured apmBrandBlocksUrl template, e.g. "b/#BRAND_CODE#/#APP_ID#" with brand code "xyz"
	 * becomes "b/xyz/" followed by ApiUrls.appId. Nothing is started when the application has no
	 * appBlocksFeed.
	 */
	private void startAppBlocksFeed() {
		AppLog.debug("BLO startAppBlocksFeed()");

		ListenMainApplication app = (ListenMainApplication) application;
		if (null == app || null == app.appBlocksFeed) return;

		blocksFeed.stopFeed();
		blocksFeed.setUpdateInterval(600);
		blocksFeed.setMaxLoadErrors(0);
		blocksFeed.setBackgroundUpdate(true);
		String url = app.globalConfigFeed.getConfigValue("all", "apmBrandBlocksUrl")
				.replace("#BRAND_CODE#", this.brandCode)
				.replace("#APP_ID#", ApiUrls.appId);
		AppLog.debug("BLO appBlocksUrl: " + url);
		blocksFeed.setUrl(url);
		blocksFeed.startFeed();
	}

	/**
	 * Points the application-wide secondaryShowsFeed at this brand's shows, cached and sorted A to
	 * Z; because the feed is shared, ShowsFragment later lists the same data. Premium users get an
	 * extra flag, e.g. brand code "xyz" gives baseUrl +
	 * "shows?BrandCode=xyz&premium=1&premium_user=1".
	 */
	private void startBrandShowsFeed() {
		AppLog.debug("startBrandShowsFeed()");

		application.secondaryShowsFeed.setUpdateInterval(-1);
		application.secondaryShowsFeed.setMaxLoadErrors(0);
		application.secondaryShowsFeed.setBackgroundUpdate(true);
		application.secondaryShowsFeed.setCache(application, true);
		String code = this.brandCode;
		application.secondaryShowsFeed.setUrl(((ListenMainApplication) MainApplication.instance).isPremiumUser()
				? ApiUrls.baseUrl + "shows?BrandCode=" + code + "&premium=1&premium_user=1"
				: ApiUrls.baseUrl + "shows?BrandCode=" + code + "&premium=1");
		application.secondaryShowsFeed.setSortAZ(true);
		application.secondaryShowsFeed.startFeed();
	}

	@Override
	public final void onDestroy() {
		// The blocks feed is created by this fragment, so it is stopped here to end its background
		// updates when the fragment is destroyed.
		blocksFeed.stopFeed();
		super.onDestroy();
	}

	@Override
	public final void onPause() {
		super.onPause();

		ListenMainApplication app = (ListenMainApplication) application;
		if (null == app) return;
		if (null == blocksFeed) return;
		
		if (null != application.appStationsFeed) {
			// Observers are removed on pause and added again in onResume, so feed updates reach
			// the page only while it is resumed.
			blocksFeed.deleteObserver(this);
			application.secondaryShowsFeed.deleteObserver(this);
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		ListenMainApplication app = (ListenMainApplication) application;
		if (null != app && null != blocksFeed && null != application.secondaryShowsFeed) {
			blocksFeed.addObserver(this);
			application.secondaryShowsFeed.addObserver(this);
		}
		
        // Screen tracking is keyed by the brand code and is skipped while the fragment is not
        // marked visible to the user.
        if (!getUserVisibleHint()) return;
		AnalyticsTracker.getInstance().trackScreen("/brand/", this.brandCode);
	}

	@Override
	public final void update(Observable observable, 
							Object data) {
		AppLog.debug("UPD update()");
		
		ListenMainApplication app = (ListenMainApplication) application;		
		// Station and current-station updates rebuild with clearItems true, while block and show
		// updates pass false; the flag is handed on to the adapter's notifyStationsChanged.
		if (observable == app.appStationsFeed) {
			// The list of stations has been loaded
			AppLog.debug("observable == appStationsFeed");
			refreshItems(true);
		} else if (observable == blocksFeed) {
			// The list of blocks have been loaded
			AppLog.debug("UPD observable == blocksFeed");
			refreshItems(false);
		} else if (observable == app.currentStationFeed) {
			// The current station playing has been loaded
			AppLog.debug("observable == app.currentStationFeed");
			refreshItems(true);
		} else if (observable == app.secondaryShowsFeed) {
			// The shows feed has been loaded
			AppLog.debug("observable == app.brandShowsFeed");
			refreshItems(false);
		}
	}
	
	public final void refreshItems(final boolean clearItems) {
		// The rebuild touches the adapter and the RecyclerView, so it is run on the UI thread
		// whatever thread the caller is on; getActivity() must be non-null when this is called.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					ListenMainApplication app = (ListenMainApplication) application;
			        if (null == app || null == stations || null == blocksFeed) {
			        	return;
			        }
					stations.size();

					//
					// Update page manager and adapter
					homePageManager.updateItems(stations, 
												blocksFeed.getHighlightedBlocks(), 
												blocksFeed.getBlocks(),
												brandName,
												brandColour);
					adapter.notifyStationsChanged(clearItems);
					// The first time highlighted blocks exist, the list jumps to position 1 and
					// then smooth-scrolls back to 0, animating the highlighted row into view. The
					// smooth scroll is posted so the jump is laid out before it starts.
					if (!blocksLoaded && blocksFeed.hasHighlightedBlocks()) {
						blocksLoaded = true;
						recyclerView.scrollToPosition(1);
						recyclerView.post(new Runnable() {
							@Override
							public void run() {
								recyclerView.smoothScrollToPosition(0);
							}
						});
					}
				} catch (Exception ex) {
					// ignored
				}
			}
		});		
	}
	
	//
	// Fields clicked event handlers
	//
	
	public View.OnClickListener moreStationsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens the brand's full station list with an empty arguments bundle.
			BaseFragment moreStationsView = new BrandMoreStationsFragment();
			moreStationsView.setArguments(new Bundle());
			showFragment(moreStationsView, false);
		}
	};
	
	public View.OnClickListener stationClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			view.performHapticFeedback(1);

			StationListItem station = (StationListItem) view.getTag();
			// Premium stations send non-premium users to the premium page instead of switching.
			if (station.isPremium() && !application.isPremiumUser()) {
				showPremiumPage();
			} else {
				StationItem stationItem = ((ListenMainApplication) application).initFeed.getRootStationByName(station.stationName);
				if (null != activityListener) {
					// The hosting activity's listener does the actual station change; with no
					// listener, only the list is rebuilt.
					activityListener.changeStation(stationItem, null);
				}

				homePageManager.updateItems(stations, 
											blocksFeed.getHighlightedBlocks(), 
											blocksFeed.getBlocks(),
											brandName,
											brandColour);
				adapter.notifyStationsChanged(false);
			}
		}
	};
	
	public View.OnClickListener showsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			//
			// Collect the brand's station ids for the shows page
			ArrayList<Integer> stationIds = new ArrayList<Integer>();
			// Every station of the brand adds its id, so ShowsFragment receives the brand code and
			// the full id list under "stationBrandCode" and "brandStationIds".
			for (StationListItem item : stations) {
				stationIds.add(item.stationId);
			}

			//
			// Show brand show list
			BaseFragment showsView = new ShowsFragment();
			Bundle args = new Bundle();
			args.putString("stationBrandCode", brandCode);
			args.putIntegerArrayList("brandStationIds", stationIds);
			showsView.setArguments(args);
			showFragment(showsView, false);
		}
	};

	//
	// Utility
	//
	
	@Override
	public final void refreshItems() {
		// The no-argument form, called through HomeBaseFragment.instance, refreshes without
		// clearing items.
		refreshItems(false);
	}

}
