/*
 * Home page that lists featured stations and content blocks from the application's feeds and
 * routes taps on them. onCreateView fills a HomeAggregatorPageManager from the feeds, hands its
 * items to a HomePageAdapter together with a set of click listeners, and attaches the adapter to a
 * vertical RecyclerView. refreshItems later rebuilds the same manager's items and tells the
 * adapter the stations changed. Station taps open either the premium page or the station's brand
 * page after starting playback; show taps pass an age gate when needed before opening an
 * AudiblesFragment.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.HomePageAdapter;
import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.HomeAggregatorPageManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.view.SpeedLinearLayoutManager;

import java.util.ArrayList;

import uk.co.freeradio.R;

public class HomeAggregatorFragment extends HomeBaseFragment
{	
	/**
	 * Opens the full station list as a MoreStationsFragment with an empty argument bundle.
	 */
	public View.OnClickListener seeAllClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			MoreStationsFragment newFrag = new MoreStationsFragment();
			newFrag.setArguments(new Bundle());
			showFragment(newFrag, false);
		}
	};
	
	/**
	 * The tag has to be a StationListItem. Premium stations for free users open the premium page;
	 * otherwise the root station with the same name is played, the page items are rebuilt from the
	 * feeds, the adapter is told stations changed, and the brand page is added on top when an
	 * activity listener exists.
	 */
	public View.OnClickListener stationClickListener4 = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
			StationListItem sli = (StationListItem) v.getTag();
			
			//Premium stations when free user.
			if (sli.isPremium() && !application.isPremiumUser())
			{
				showPremiumPage();
			}
			else
			{
				playStation(application.initFeed.getRootStationByName(sli.stationName), null);
				homePageManager.updateItems(application.getFeaturedStationList(), application.blocksFeed.getHighlightedBlocks(), application.blocksFeed.getBlocks()); 
				adapter.notifyStationsChanged(true); 
				
				String brand = sli.getBrandCode();
				//Open the brand page on top!
				if (activityListener != null)
				{
					HomeFragment frag = HomeFragment.newInstance(brand);
					if (activityListener != null)
					{
						((MainActivity) activityListener).addFragmentOnTop2(frag, false);
					}
				}
			}
		}
	};
		
	/**
	 * The tag has to be a PageItem with a show. An adults-only show opens AgeGateActivity with
	 * request code 1239 unless the AgeOver18 setting is true. Otherwise a SHOW item opens an
	 * AudiblesFragment with a transition from imgShowBack in the tapped view's RelativeLayout
	 * parent, and other item types open it through showFragment with autoLoad off.
	 */
	public View.OnClickListener pageItemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			PageItem pageItem = (PageItem) v.getTag();
			
			if (pageItem.show.isAdultsOnly() && !application.settings.getBoolean("AgeOver18"))
			{
				Intent intent = new Intent(getActivity(), AgeGateActivity.class);
				intent.putExtra("showName", pageItem.show.title);
				startActivityForResult(intent, 1239);
			}
			else if (pageItem.type == PageItemType.SHOW)
			{
				ImageView imgView = (ImageView) ((RelativeLayout)v.getParent()).findViewById(R.id.imgShowBack);
				
				AudiblesFragment frag = AudiblesFragment.newInstance();
				frag.setShow(pageItem.show);
				
				addFragmentWithTransition(frag, imgView);
			}
			else
			{
				AudiblesFragment frag = AudiblesFragment.newInstance();
				frag.autoLoad = false;
				frag.setShow(pageItem.show);
				showFragment(frag, false);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState2)
	{
		super.onCreate(savedInstanceState2);
	}
	
	/**
	 * Static reference to the last instance whose onCreateView ran; it is assigned even when the
	 * feeds are missing.
	 */
	public static HomeAggregatorFragment instance2 = null;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState2)
	{
		fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
		
	    // Without the application or its blocks feed, the plain layout is returned with no page
	    // manager or adapter set up here.
	    if (application != null && application.blocksFeed != null)
	    {
	    	application.refreshStationTheme();
			this.recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recItems);
			
			homePageManager = new HomeAggregatorPageManager();
			
			homePageManager.updateItems(application.getFeaturedStationList(), application.blocksFeed.getHighlightedBlocks(), application.blocksFeed.getBlocks());
			
			adapter = new HomePageAdapter(homePageManager.getItems());
			adapter.moreStationsListener = seeAllClickListener;
			adapter.titleClickListener = stationClickListener4;
			adapter.stationListener = stationInfoListener;
			adapter.messageStationListener = messageStudioListener;
			adapter.playlistListener = playlistListener;
			adapter.promoClickListener = blockClickListener;
			adapter.promoButtonListener = promoAudioListener;
			adapter.premiumListener = premiumClickListener;
			adapter.showClickListener = pageItemClickListener ;
			adapter.pageScrollListener = itemListener;
			adapter.continueListeningListener = episodeClickListener;
			adapter.audibleTagListener = this.playListener;
			adapter.viewAllListener = viewAllListener;
			adapter.videoClickListener = videoEventListener;
			
			// Called before the adapter rebinds, presumably so the ad size is ready when the adapter
			// refreshes.
			computeAdSize();
			
			adapter.notifyDataSetChanged();
			
			LinearLayoutManager layoutManager = new SpeedLinearLayoutManager();
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			
			recyclerView.setHasFixedSize(false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.getItemAnimator().setChangeDuration(0);
			
			// autoplayPending lives on the application, so only the first view creation that finds
			// it false does this, and setting it at once makes later recreations skip it. The
			// adapter's scroll listener is then called directly with DRAGGING, and with IDLE 500
			// ms later, as if the list had been scrolled.
			if (!application.autoplayPending)
			{
				application.autoplayPending = true;
				
				adapter.scrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING);
				
				recyclerView.postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
						adapter.scrollListener.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
					}
				}, 500);
			}
			
			// The adapter is attached only after the simulated drag has been sent.
			recyclerView.setAdapter(adapter);
	    }
		
	    HomeAggregatorFragment.instance2 = this;
	    
		return fragmentView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void refreshItems()
	{
		// Needs an attached activity, since getActivity posts the work to the UI thread. The
		// rebuild runs only once appStationsFeed is loaded, also reads the blocks feed, and any
		// exception it throws is caught and ignored.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					if (application != null && application.appStationsFeed != null)
					{
						ArrayList<StationListItem> stationList = application.getFeaturedStationList();
						homePageManager.updateItems(stationList, application.blocksFeed.getHighlightedBlocks(), application.blocksFeed.getBlocks());
						adapter.notifyStationsChanged(true);
					}
				}
				catch(Exception e)
				{
					
				}
			}
			
		});
	}
}
