/*
 * Builds the home screen list: a RecyclerView whose HomePageAdapter shows the items
 * HomePageManager assembles from the application's featured stations and block feeds. The click
 * listener objects held in fields are handed to the adapter in onCreateView, and each one turns a
 * tapped row's view tag into navigation, playback, a deep link or the premium page. While resumed
 * and visible, the fragment observes the station, block, current-station, video and listening
 * sources plus live audio events, and each relevant change rebuilds the items on the UI thread.
 * onResume also starts a roughly three-second loop that nudges the promo list, and onPause
 * unregisters everything and cancels that loop.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BlockItem;
import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.HomePageManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.google.android.gms.internal.ads.AppLog;
import com.google.android.gms.ads.AdSize;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;

import java.net.URI;
import java.util.Observable;
import java.util.Observer;

import adapter.HomePageAdapter;
import analytics2.AnalyticsTracker;
import app.launch.MainPlaybarActivity;
import uk.co.freeradio.R;

public class HomeBaseFragment extends BaseFragment implements Observer {
	
	/**
	 * Static handle to the live fragment. It is set only after onCreateView finishes without an
	 * exception and is cleared in onDestroyView, so it is null before the view exists and after it
	 * is torn down.
	 */
	public static HomeBaseFragment instance;
	public RecyclerView recyclerView;
	
	public HomePageManager homePageManager;
	
	public HomePageAdapter adapter;

	public UpgradeClickListener upgradeListener = new UpgradeClickListener();
	public StationClickListener stationClickListener = new StationClickListener();
	public PremiumClickListener premiumClickListener = new PremiumClickListener();
	public StationInfoClickListener stationInfoListener = new StationInfoClickListener();
	public MessageStudioClickListener messageStudioListener = new MessageStudioClickListener();
	public PlaylistClickListener playlistListener = new PlaylistClickListener();
	public EpisodeClickListener episodeClickListener = new EpisodeClickListener();
	public BlockClickListener blockClickListener = new BlockClickListener();
	public PromoAudioClickListener promoAudioListener = new PromoAudioClickListener();
	/**
	 * Assigned in the constructor instead of here. The adapter's audible-tag rows and the episode
	 * preview dialog both receive this one instance, so playing from either place takes the same
	 * path.
	 */
	public PlayClickListener playListener;
	public ViewAllClickListener viewAllListener = new ViewAllClickListener();
	/**
	 * Reads the VideoEventItem stored as the tapped view's tag, logs the click with the event
	 * title, and opens VideoEventActivity with the item passed under the "videoEventItem" extra.
	 */
	public View.OnClickListener videoEventListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		AppLog.debug("onVideoEventButtonListener()");
		VideoEventItem item = (VideoEventItem) v.getTag();
		AnalyticsTracker.getInstance().logEvent("event", "click_event_signposting_homescreen", item.title, (long) 1);
		Intent intent = new Intent(getActivity(), VideoEventActivity.class);
		intent.putExtra("videoEventItem", item);
		startActivity(intent);
	    }
	};

	public HomeBaseFragment() {
		super();
		// Close listener for the top promo; it is created but not kept
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppLog.debug("onPromoTopCloseButtonListener()");
				final BlockItem item = (BlockItem) v.getTag();
				item.closed = true;
				homePageManager.updateItems(
					application.getFeaturedStationList(),
					application.blocksFeed.getHighlightedBlocks(),
					application.blocksFeed.getBlocks()
				);
				adapter.notifyDataSetChanged();
			}
		};
		playListener = new PlayClickListener();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
		try {
		    application.refreshStationTheme();
		    
		    recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recItems);
		    
		    // A new manager is built for each view, and it is filled before the adapter is created
		    // because the adapter takes the manager's item list at construction.
		    homePageManager = new HomePageManager();
		    homePageManager.updateItems(
			    application.getFeaturedStationList(),
			    application.blocksFeed.getHighlightedBlocks(),
			    application.blocksFeed.getBlocks()
			    );
		    adapter = new HomePageAdapter(homePageManager.getItems());
		    adapter.moreStationsListener = upgradeListener;
		    adapter.titleClickListener = stationClickListener;
		    adapter.stationListener = stationInfoListener;
		    adapter.messageStationListener = messageStudioListener;
		    adapter.playlistListener = playlistListener;
		    adapter.promoClickListener = blockClickListener;
		    adapter.promoButtonListener = promoAudioListener;
		    adapter.premiumListener = premiumClickListener;

		    adapter.pageScrollListener = itemListener;
		    adapter.continueListeningListener = episodeClickListener;
		    adapter.audibleTagListener = playListener;
		    adapter.viewAllListener = viewAllListener;
		    adapter.videoClickListener = videoEventListener;
		    // The ad size is computed before the adapter binds its rows.
		    computeAdSize();
		    adapter.notifyDataSetChanged();
		    
		    LinearLayoutManager layoutManager = new SpeedLinearLayoutManager();
		    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		    recyclerView.setHasFixedSize(false);
		    recyclerView.setLayoutManager(layoutManager);
		    recyclerView.getItemAnimator().setChangeDuration(0L);

		    // The jump-then-smooth-scroll happens only while autoplayPending is false, and the
		    // flag is set at once. Later views created in the same application run therefore open
		    // without the animation.
		    if (!application.autoplayPending) {
		        application.autoplayPending = true;
		        recyclerView.scrollToPosition(1);
		        // Jump to the second item, then smooth-scroll back to the top shortly after
		        recyclerView.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                recyclerView.smoothScrollToPosition(0);
		            }
		        }, 500);
		    }

			recyclerView.setAdapter(adapter);
			
			// If any step above throws, the exception is swallowed, instance stays unset and the
			// inflated view is still returned, possibly without an adapter.
			instance = this;
		} catch (Exception ex) {
		    ;
		}
		return fragmentView;
	}
	
	@Override
	public void onDestroyView() {
		instance = null;
		super.onDestroyView();
	}

	/**
	 * Undoes every registration made in onResume and cancels the pending promo refresh. All of the
	 * removals share one try block, so an exception in an early removal skips the ones after it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			ListeningManager.getInstance().deleteObserver(this);
			application.removeListener(this);
			AimChromecast.getInstance().removeAudioEventListener(this);
			handler.removeCallbacks(refreshRunnable);
			application.appStationsFeed.deleteObserver(this);
			application.blocksFeed.deleteObserver(this);
			application.currentStationFeed.deleteObserver(this);
			VideoManager.getInstance().deleteObserver(this);
		} catch (Exception e) {
			;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The promo refresh loop is armed before the visibility check, so it runs even when the
		// fragment is resumed without being visible. The observers below are registered only for a
		// visible fragment.
		scheduleRefresh();
	    if (!getUserVisibleHint()) {
	        return;
	    }
		try {
			refreshItems();
			if (application != null) {
				// The stations feed is removed and then re-added, so repeated resumes leave this
				// fragment registered on it only once.
				application.appStationsFeed.deleteObserver(this);
				application.appStationsFeed.addObserver(this);
				application.blocksFeed.addObserver(this);
				application.currentStationFeed.addObserver(this);
				ListeningManager.getInstance().addObserver(this);
				application.addListener(this);
				AimChromecast.getInstance().addAudioEventListener(this);
				VideoManager.getInstance().addObserver(this);

				// Runs the continue-listening task once on resume. Later runs come from
				// ListeningManager updates in update().
				getActivity().runOnUiThread(new HomeContinueListeningTask(this));
			}
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public final void audioEventReceived(AudioEvent obj) {
		// Only live and seekable-live audio events matter, and only the PLAYING, PAUSED and
		// STOPPED states. For example, a PLAYING event for on-demand audio causes no refresh.
		if (obj.type == AudioEvent.AudioType.LIVE || obj.type == AudioEvent.AudioType.LIVE_SEEKABLE) {
			switch (obj.state) {
		    case PLAYING:
		    case PAUSED:
		    case STOPPED:
		    	refreshItems();
		    	break;
		    default:
		    	break;
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		AppLog.debug("UPD update()");
		if (observable == application.appStationsFeed) {
			AppLog.debug("observable == appStationsFeed");
			refreshItems();
		} else if (observable == application.blocksFeed) {
			AppLog.debug("UPD observable == app.blocksFeed");
			refreshItems();
		} else if (observable == application.currentStationFeed) {
			AppLog.debug("observable == app.currentStationFeed");
			refreshItems();
		} else if (observable == VideoManager.getInstance()) {
			AppLog.debug("observable == VideoManager.getInstance()");
			refreshItems();
		} else if (observable == ListeningManager.getInstance()) {
	    getActivity().runOnUiThread(new HomeContinueListeningTask(this));
		}
	}
	
	/**
	 * Converts the screen width from pixels to density-independent units. For example, 1080 px at
	 * density 3.0 gives 360, which is then passed to the adaptive banner size lookup.
	 */
	public final void computeAdSize() {
	    Display display = getActivity().getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);
	    int screenWidthDips = (int) (outMetrics.widthPixels / outMetrics.density);
	    Context context = getActivity();
	    // The anchored adaptive banner size for the screen width. It is not stored or returned,
	    // so calling this method has no lasting effect.
	    AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, screenWidthDips);
	}
	
	public void refreshItems() {
		// Posts to the UI thread so that observer and audio callbacks arriving on other threads
		// can call this method. getActivity() is evaluated at call time, so the fragment must
		// still be attached.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    try {
				// The rebuild is skipped while the application or its stations feed is missing.
				// Any exception during the rebuild is swallowed and leaves the previous items on
				// screen.
				if ((application != null) && (application.appStationsFeed != null)) {
                            homePageManager.updateItems(
                                application.getFeaturedStationList(),
                                application.blocksFeed.getHighlightedBlocks(),
                                application.blocksFeed.getBlocks()
                            );
				    adapter.notifyStationsChanged(true);
				}
			    } catch (Exception ex) {
				;
			    }
			}
		});
	}

	public final void scheduleRefresh() {
		// Removing any pending run first keeps at most one refresh queued on the handler, however
		// often this method is called.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, 3000);
	}
	
	public HomePageAdapter.PageScrollListener itemListener = new HomeItemListener();

	/** Lets the home list ask this page for a refresh when a user scroll settles. */
	public class HomeItemListener implements HomePageAdapter.PageScrollListener {
		/**
		 * Captures the enclosing fragment, so that code holding only the adapter's listener can
		 * still reach this page.
		 */
		public final HomeBaseFragment fragment = HomeBaseFragment.this;
	}
	
	public RefreshRunnable refreshRunnable = new RefreshRunnable();

	/**
	 * Self-rescheduling loop: the handler fires after 3000 ms, the work is posted onto the
	 * RecyclerView's queue, the promo list is nudged, and scheduleRefresh arms the next run. The
	 * loop ends when onPause removes the callback, or when the RecyclerView or adapter is null,
	 * because no new run is then scheduled.
	 */
	private class RefreshRunnable implements Runnable {
		@Override
		public void run() {
		    try {
			if (recyclerView != null)
			    recyclerView.post(new Runnable() {
				public void run() {
				    try {
					if (adapter != null) {
					    adapter.nudgePromoList();
					    scheduleRefresh();
					}
				    } catch (Exception ex) {
					;
				    }
				}
			    });
		    } catch (Exception ex) {
			ex.printStackTrace();
		    }
		}
	}

    private class EpisodeClickListener implements View.OnClickListener {
    	@Override
		public void onClick(View view) {
			// Opens a preview dialog for the episode stored in the view tag. Its show is looked up
			// by the episode's show name, and its play button reuses playListener.
			EpisodePreviewFragment previewDlg = new EpisodePreviewFragment();
			previewDlg.episode = (AudibleOnDemandItem) view.getTag();
			previewDlg.showItem = application.showsFeed.getShowItemByName(previewDlg.episode.getShow());
			previewDlg.buttonClickListener = playListener;
			previewDlg.show(getFragmentManager(), "EpisodePreviewDialog");
		}
    }

    private class BlockClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final BlockItem b = (BlockItem) v.getTag();
			// Premium-only blocks send non-premium users to the first premium page and go no
			// further. Otherwise the URL decides: anything starting with "http" (this includes
			// https) opens in a web page, a URL with the app's own scheme becomes a deep link, and
			// a null or other URL does nothing.
			if (b.isPremiumOnly && !application.isPremiumUser()) {
				showPremiumPageFromIndex(0);
			} else {
				final String url = b.url;
				if ((url != null) && url.startsWith("http")) {
					AnalyticsTracker tracker = AnalyticsTracker.getInstance();
					// Query parameters are dropped before the URL is logged
					AppLog.debug("FA stripParameters(" + url + ")");
					String strippedUrl;
					try {
						// Rebuilds the URI with a null query. A URL ending in "/news?id=7#top" is
						// logged as ending in "/news#top", and an unparsable URL is logged
						// unchanged. The web page still receives the full URL.
						URI uri = new URI(url);
						strippedUrl = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), null, uri.getFragment())
								.toString();
					} catch (Exception ex) {
						strippedUrl = url;
					}
					tracker.logEvent("feed", "open", strippedUrl, 0L);
					final WebPageFragment fragment = WebPageFragment.newInstance();
					fragment.url = url;
					fragment.title = b.title;
					showFragment(fragment, true);
				} else {
					if ((url != null) && url.startsWith(getString(R.string.url_scheme))) {
						v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						DeepLinkManager.getInstance().setLink(Uri.parse(url));
						DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
						// Deep links are marked as coming from the blocks feed before being handed
						// to MainActivity. This assumes that activityListener is a MainActivity.
						deepLink.setFromBlocksFeed(true);
						if (activityListener != null) {
							((MainActivity)activityListener).handleDeepLink(deepLink);
						}
					}
				}
			}
		}
	}

	private class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			final AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) view.getTag();
			AppLog.debug("AUD onPlayButtonListener()");
			AppLog.debug("AUD onDemandItem: " + onDemandItem.toString());
			// Premium gating comes first. For an allowed item, an expired item does nothing, and
			// live streaming is stopped before on-demand playback starts.
			if (!application.isPremiumUser() && onDemandItem.isPremiumOnly) {
				application.showsFeed.getShowItemByName(onDemandItem.show);
				showPremiumPageFromMenu();
			} else if (!onDemandItem.isExpired()) {
				if (application.isStreamingPlaying())
					application.stopPlayer();
				// Haptic feedback is given only when switching to a different item, not when the
				// current item is tapped again.
				if (!application.isCurrentItem(onDemandItem))
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// Tapping the item that is already playing on demand replays it. The play event is
				// logged only if the second playing check still holds after the replay.
				if (application.isCurrentItem(onDemandItem) && application.isOnDemandPlaying()) {
					application.replay();
					if (application.isOnDemandPlaying2())
					    AnalyticsTracker.getInstance().logEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
				} else {
					AnalyticsTracker.getInstance().logEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
					application.stopPlayback();
					// Any other tap replaces the on-demand playlist with this single item at index
					// 0 and then hands that playlist to the player.
					application.onDemandPlaylist.clear();
					application.onDemandPlaylist.add(onDemandItem);
					application.playlistIndex = 0;
					showSideMenu();
					    
					application.setOnDemandPlaylist(application.onDemandPlaylist, application.playlistIndex);
					OnDemandInfo ondemandInfo = application.findOnDemandInfo(onDemandItem.id);
					int pos = 0;
					// Resume 15 seconds before the saved position
					if (ondemandInfo != null) {
					    int oip = ondemandInfo.position;
					    // The saved position is used only when it is over 15 seconds and at least
					    // 15 seconds before the end. For example, with position 60000 and duration
					    // 120000, oip becomes 45000 and 60000 ≤ 105000, so playback resumes at
					    // 45000. Position 110000 fails that check, and position 10000 fails the
					    // first one, so both start at 0.
					    if (oip > 15000) {
						oip -= 15000;
						if (oip + 15000 <= ondemandInfo.duration - 15000)
						    pos = oip;
					    }
					}
					application.resumeAt(pos);
				}
			}
		}
	}

	private class PremiumClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showPremiumPageFromIndex(0);
		}
	}

	private class MessageStudioClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AnalyticsTracker.getInstance().logEvent("station list", "message studio", application.currentStation.getId(), 0L);
		    // Builds an email intent with an empty subject and body, addressed to the station's
		    // studio address or to a fixed default when the station has none. A chooser is shown,
		    // and if no app can handle it, a localized toast appears instead.
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		    emailIntent.setType("message/rfc822");
		    String studioEmail = application.stationStudioEmail;
		    if (studioEmail == null) studioEmail = "studio@radio.example";
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { studioEmail });
		    try {
		    	startActivity(Intent.createChooser(emailIntent, "Send Mail"));
		    } catch (ActivityNotFoundException ex) {
		           Toast.makeText(getActivity(), 
		           application.getLocalizedString("no_email_app_text"), 
		               Toast.LENGTH_SHORT).show();
		    }
		}
	}

	private class PlaylistClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AnalyticsTracker.getInstance().logEvent("station list", "playlist", null, 0L);
			final WebPageFragment fragment = WebPageFragment.newInstance();
			fragment.url = application.stationPlaylistUrl;
			// The page title is the station's display name, a space, then the localized playlist
			// title. The station colour is also passed to the page.
			fragment.title = application.getDisplayStationName() + " " + application.getLocalizedString("settings_playlist_title");
			fragment.color = application.stationColor;
			showFragment(fragment, true);
		}
	}
	
	private class PromoAudioClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			AppLog.debug("HAP onPromoAudioButtonListener()");
			// The block and the button index are stored as tags keyed by these two resource ids,
			// so the adapter must set both before this listener fires. Tapping stops early when
			// the button has no URL or when no deep link results from it.
			final BlockItem b = (BlockItem) view.getTag(R.string.block_button_1);
			final Integer bi = (Integer) view.getTag(R.string.block_button_2);
			String url = b.getButtonUrl(bi);
			AppLog.debug("HAP url: " + url);
			if (url == null)
			    return;
			DeepLinkManager.getInstance().setLink(Uri.parse(url));
			DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
			if (deepLink == null)
			    return;
			deepLink.setFromBlocksFeed(true);
			if (b.isPremiumOnly && !application.isPremiumUser()) {
			    // Check if show or podcast episode to show premium message
			    ShowItem si = application.showsFeed.getShowItem(deepLink.segment1);
			    if (si == null) {
				// Check if station
				StationListItem sli = application.allStationsFeed.getStationListItem(deepLink.segment1);
				AppLog.debug("DEEP station: " + sli);
				if (sli != null) {
				    si = application.showsFeed.getShowItemByStationId(sli.stationId);
				}

				if (si == null) {
				    // Check if app URL
				    si = application.showsFeed.getShowItemByAppUrl(deepLink.segment1);
				}
			    }
			    if (si != null) {
				showPremiumPageFromMenu();
			    } else {
				showPremiumPageFromIndex(0);
			    }
			} else {
			    // Allowed taps give haptic feedback and pass the deep link to MainActivity when an
			    // activity listener is present.
			    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			    if (activityListener != null) {
				((MainActivity)activityListener).handleDeepLink(deepLink);
			    }
			}
		}
	}

	private class StationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			final StationListItem sli = (StationListItem) v.getTag();
			// Premium stations stop at the premium page for non-premium users. Otherwise the root
			// station is looked up by name and the station is changed. The home items are rebuilt
			// even when no activity listener is set.
			if (sli.isPremium() && !application.isPremiumUser()) {
				showPremiumPage();
			} else {
					final StationItem si = application.initFeed.getRootStationByName(sli.stationName);
					if (activityListener != null) {
						activityListener.changeStation(si, null);
					}
                        homePageManager.updateItems(
                            application.getFeaturedStationList(),
                            application.blocksFeed.getHighlightedBlocks(),
                            application.blocksFeed.getBlocks()
                        );
						adapter.notifyStationsChanged(false);
			}
		}
	}
	
	private class UpgradeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the more-stations screen with an empty argument bundle.
			final MoreStationsBaseFragment fragment = new MoreStationsBaseFragment();
			fragment.setArguments(new Bundle());
			showFragment(fragment, false);
		}
	}
	
	private class StationInfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final StationListItem sli = (StationListItem) v.getTag();
			((MainPlaybarActivity) getActivity()).openStationMore(sli.stationCode);
		}
	}
}
