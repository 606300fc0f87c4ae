/*
 * Shows one show's episode list, driven by a background-loaded AudiblesFeed that this fragment
 * observes. setShow must run before onCreateView. The view then builds the adapter from
 * pageManager and loads the artwork with Glide. When the artwork loads or fails, the postponed
 * shared-element transition starts and, with autoLoad, FeedStarter fetches the feed off the main
 * thread. While resumed, the fragment observes the feed, and each feed notification runs
 * refreshList, which swaps the artwork for the list on the UI thread. selectedSeason and
 * seasonPicked are shared by refreshList and the season click handler, which re-filter the list
 * without refetching.
 */
package app.ui;

import com.bumptech.glide.Glide;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.AudiblesPageManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.OnDemandInfo;

import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import adapter.AudiblesAdapter;
import androidx.core.app.SharedElementCallback;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import uk.co.freeradio.R;

import java.util.Observable;
import java.util.Observer;

public class AudiblesFragment extends BaseFragment implements Observer
{
	public RecyclerView recyclerView;
	public AudiblesAdapter adapter;
	public SwipeRefreshLayout refreshLayout;
	public ShowItem show;
	public ImageView showImage;
	public ImageView premiumBadge;
	public AudiblesPageManager pageManager = new AudiblesPageManager();
	/**
	 * Static handle to the fragment whose view is alive. It is set at the end of every
	 * onCreateView, even when show is null, and cleared in onDestroyView.
	 */
	public static AudiblesFragment currentInstance;
	/**
	 * -1 means no season has been picked yet (refreshList then falls back to the feed's default
	 * season), or, once seasonPicked, the all-episodes tab.
	 */
	public int selectedSeason = -1;
	/**
	 * Set only by a season click. While false, refreshList replaces -1 with the feed's default
	 * season; once true, a picked -1 is kept as the all-episodes tab.
	 */
	public boolean seasonPicked = false;
	/**
	 * Arguments are an empty Bundle. The show is not passed through them, so callers must still
	 * call setShow, and set autoLoad if needed, before the view is created.
	 */
	public static AudiblesFragment newInstance()
	{
		AudiblesFragment fragment = new AudiblesFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	public AudiblesFragment() { }
	public AudiblesFeed feed = new AudiblesFeed();
	/**
	 * True: onCreate postpones the enter transition, and the feed starts only after the artwork
	 * request succeeds or fails. False: onCreateView starts the feed at once with no postponement.
	 * It must be set before onCreate to affect the transition.
	 */
	public boolean autoLoad = true;
	public String showTitle;
	/**
	 * Cached subscription state. onResume compares it with SubscriptionsManager to spot changes
	 * made while this page was hidden.
	 */
	public boolean subscribed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("ANI onCreate()");
		super.onCreate(savedInstanceState);
		if (autoLoad) {
			// Held back until artworkTarget or placeholderTarget calls
			// startPostponedEnterTransition, so the move animation runs once the artwork result is
			// known.
			postponeEnterTransition();
			Transition tran = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move);
			setSharedElementEnterTransition(tran);
			SharedElementCallback listener = new SharedElementCallback() {
			};
			setEnterSharedElementCallback(listener);
		}
	}
	/**
	 * Must be called before onCreateView. With show null, onCreateView skips all setup and leaves
	 * refreshLayout, recyclerView and the image views null.
	 */
	public void setShow(ShowItem item) {
		show = item;
		showTitle = show.getTitle();
		subscribed = SubscriptionsManager.getInstance().hasSubscription(show);
	}
	public void startFeedAsync() {
		AppLog.debug("ANI startFeed()");
		// FeedStarter waits a second, then configures and starts the feed on this new thread
		// rather than the main thread.
		new Thread(new FeedStarter(AudiblesFragment.this)).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_audibles, container, false);
		if (show != null) {
			application.announceAccessibility(application.getLocalizedString("access_show_page").replace("#SHOW#", show.title));
			fragmentView.findViewById(R.id.btnClose).setOnClickListener(closeClickListener);
			fragmentView.findViewById(R.id.btnClose).setContentDescription(application.getLocalizedPair("access_misc_close_button", "access_suffix_button"));

			AnalyticsTracker.getInstance().trackScreen(show.getAnalyticsType(), show.id);
			showImage  = fragmentView.findViewById(R.id.imgShow);
			// The title is the transition name, so the shared image from the previous screen is
			// matched to this view by that name.
			showImage.setTransitionName(showTitle);
			AppLog.debug("ANI transitionName: " + showImage.getTransitionName());
			premiumBadge = fragmentView.findViewById(R.id.imgPremium);
			premiumBadge.setVisibility(show.isPremiumOnly ? View.VISIBLE : View.GONE);
			refreshLayout = fragmentView.findViewById(R.id.swpItems);
			// Posting makes the spinner show after the layout is attached. Disabling the layout
			// below turns off pull-to-refresh, so the spinner is only driven from code.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
			refreshLayout.setEnabled(false);
			recyclerView = ((RecyclerView) fragmentView.findViewById(R.id.recItems));
			// The feed may not be loaded yet here. refreshList re-resolves the season and items
			// once loading ends.
			selectedSeason = feed.getDefaultSeason();
			pageManager.updateItems(show, feed, selectedSeason);
			adapter = new AudiblesAdapter(pageManager.getItems());
			adapter.buttonClickListener = previewClickListener;
			adapter.playClickListener = playClickListener;
			adapter.seasonClickListener = itemClickListener;
			adapter.signInClickListener = signInClickListener;
			adapter.shareClickListener = shareClickListener;
			adapter.showEpisodeNumbers = show.isSerialPodcast();
			adapter.loadMoreClickListener = loadMoreClickListener;
			adapter.subscribeClickListener = subscribeClickListener;
			final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setHasFixedSize(false);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);
			// The list stays hidden until refreshList sees a loaded feed.
			recyclerView.setVisibility(View.GONE);
			setToolbarTitle(show.title);
			AppLog.debug("ANI Load show image");
			// Success is delivered to artworkTarget. placeholderTarget sees both outcomes but acts
			// only on failure.
			com.bumptech.glide.RequestBuilder<Drawable> builder = Glide.with(getContext()).load(show.getImageUrl()).override(1600, 900).listener(placeholderTarget);
			builder.into(artworkTarget);
			if (!autoLoad) {
				startFeedAsync();
			}
			application.showsFeed.setShowViewed(show);
		}
		currentInstance = this;
		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currentInstance = null;
		// The observer is already removed in onPause; here the feed's own loading is halted.
		feed.stopFeed();
	}
	/**
	 * Does nothing until the feed reports it is loaded. update can call it from the feed's thread,
	 * so all view work is posted to the UI thread. With episodes, it hides the retry card and
	 * rebuilds items for selectedSeason; with none, it shows the retry card.
	 */
	public void refreshList() {
		AppLog.debug("STATE refresh()");
		AppLog.debug("audiblesFeed.isLoaded() + " + feed.isLoaded());
		if (feed.isLoaded()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
					recyclerView.setVisibility(View.VISIBLE);
					showImage.setVisibility(View.INVISIBLE);
					premiumBadge.setVisibility(View.INVISIBLE);
					final CardView container = (CardView) fragmentView.findViewById(R.id.lytRefresh);
					container.setCardBackgroundColor(application.getBrandColor());
					if (feed.hasAudibles()) {
						container.setVisibility(View.GONE);
						// Example: on first load, -1 with seasonPicked false becomes the feed's
						// default season. After the user taps the -1 tab, seasonPicked is true, so
						// -1 stays.
						if (selectedSeason == -1 && !seasonPicked) {
							selectedSeason = feed.getDefaultSeason();
						}
						pageManager.updateItems(show, feed, selectedSeason);
						adapter.selectedSeason = selectedSeason;
						adapter.notifyDataSetChanged();
					} else {
						container.setVisibility(View.VISIBLE);
						((TextView)container.findViewById(R.id.txtRefresh)).setText(application.getLocalizedString("audibles_retry"));
						((Button)container.findViewById(R.id.btnRefresh)).setText(application.getLocalizedString("audibles_retry_button"));
						container.findViewById(R.id.btnRefresh).setOnClickListener(retryClickListener);
					}
				}
			});
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// The observer is registered before the visibility check, so a hidden fragment still
		// receives feed updates.
		feed.addObserver(this);
		if (!getUserVisibleHint()) {
			return;
		}
		AppLog.debug("15M onResume()");
		// The list is rebuilt only if login state changed or the subscription differs from the
		// cache. Example: subscribed was false and the user subscribed elsewhere; hasSubscription
		// is now true, so the list refreshes and the cache becomes true.
		boolean refresh = hasUserLoginChanged();
		if (!refresh) {
			// Compare before overwriting the cache; reversing these two lines would never detect a
			// change.
			refresh = subscribed != SubscriptionsManager.getInstance().hasSubscription(show);
			subscribed = SubscriptionsManager.getInstance().hasSubscription(show);
			if (!refresh) {
				return;
			}
		}
		AppLog.debug("15M Refresh list");
		refreshList();
	}
	@Override
	public void onPause() {
		super.onPause();
		feed.deleteObserver(this);
	}
	@Override
	public void update(Observable observable, Object data) {
		AppLog.debug("update()");
		// Only the feed triggers a refresh; the notification payload is just logged.
		if (observable == feed) {
			AppLog.debug("observable == audiblesFeed");
			AppLog.debug("data: " + (data != null ? data.getClass().getSimpleName() : "null"));
			refreshList();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag holds the season number. Changing the season only re-filters
			// the loaded feed; nothing is refetched.
			selectedSeason = (int)v.getTag();
			seasonPicked = true;
			AnalyticsTracker.getInstance().trackScreen(show.getAnalyticsType(), show.id, String.valueOf(selectedSeason));
			refreshList();
		}
	};
	public View.OnClickListener previewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final EpisodePreviewFragment previewDialog = new EpisodePreviewFragment();
			previewDialog.episode = (AudibleOnDemandItem) v.getTag();
			previewDialog.showItem = show;
			previewDialog.buttonClickListener = playClickListener;
			previewDialog.show(getParentFragmentManager(), "EpisodePreviewDialog");
		}
	};
	public View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				showImage.setVisibility(View.VISIBLE);
				premiumBadge.setVisibility(show.isPremiumOnly ? View.VISIBLE : View.INVISIBLE);
				recyclerView.setVisibility(View.GONE);
			} catch (Exception e) { }
			openMainMenu();
		}
	};
	public View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final AudibleOnDemandItem audible = (AudibleOnDemandItem) v.getTag();
			AppLog.debug("AUD onPlayButtonListener()");
			AppLog.debug("AUD onDemandItem: " + audible.toString());
			// Non-premium users tapping a premium-only episode go to the premium page instead of
			// playing.
			if (!application.isPremiumUser()) {
				// Check to see if it is premium only
				if (audible.isPremiumOnly) {
					application.showsFeed.getShowItemByName(audible.show);
					showPremiumPageFromMenu();
					return;
				}
			}
			if (audible.isExpired()) {
			} else {
				if (application.isStreamingPlaying()) {
					application.stopPlayer();
				}
				if (!application.isCurrentItem(audible)) {
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				// Same item already playing on demand: it replays in place. Otherwise the playlist
				// is replaced by this single episode at index 0 and playback resumes.
				if (application.isCurrentItem(audible) && application.isOnDemandPlaying()) {
					// Already playing
					application.replay();
					if (application.isPlaying()) {
						AnalyticsTracker.getInstance().logEvent("queue", "play", audible.getAnalyticsId(), 0L);
					}
				} else {
					AnalyticsTracker.getInstance().logEvent("queue", "play", audible.getAnalyticsId(), 0L);
					application.stopPlayback();
					application.onDemandPlaylist.clear();
					application.onDemandPlaylist.add(audible);
					application.playlistIndex = 0;
					showSideMenu();
					application.setOnDemandPlaylist(application.onDemandPlaylist, 0);
					final OnDemandInfo info = application.findOnDemandInfo(audible.id);
					// Resume 15 seconds before the saved position, unless that is near the end
					int pos = 0;
					if (info != null) {
						if (info.position > 15000) {
							pos = info.position - 15000;
							if (info.position > info.duration - 15000) {
								pos = 0;
							}
						}
						application.resumeAt(pos);
					} else {
						application.resumeAt(0);
					}
				}
			}
		}
	};
	public View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Hides the retry card and restarts the feed through FeedStarter, including its
			// one-second delay.
			refreshLayout.setRefreshing(true);
			fragmentView.findViewById(R.id.lytRefresh).setVisibility(View.GONE);
			startFeedAsync();
		}
	};
	public View.OnClickListener signInClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLog.debug("AUD onSignInButtonListener()");
			final Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("fromSettings", true);
			intent.putExtra("audioPreviewIncentiveText", application.getAudioPreviewText());
			// onActivityResult only calls super. A login made here is picked up in onResume
			// through hasUserLoginChanged.
			startActivityForResult(intent, 1234, null);
		}
	};
	public View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLog.debug("AUD onShareButtonListener()");
			AnalyticsTracker.getInstance().logEvent("drawer", "share", null, 0L);
			String appName = application.getLocalizedString("share_subject");
			appName = appName.replace("#APP#", getString(R.string.app_name));
			String subject = appName;
			String messageTemplate = application.getLocalizedString("share_listen_again_show_no_handle");
			messageTemplate = messageTemplate.replace("#SHOW#", show.title);
			messageTemplate = messageTemplate.replace("#SHUTTLE_LINK#", show.shuttleUrl);
			String body = messageTemplate;
			application.share(getActivity(),subject, body);
		}
	};
	public View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLog.debug("AUD onLoadMoreButtonListener()");
			// Without a next page the tap is ignored; no spinner is shown.
			if (feed.hasNextPage()) {
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(true);
					}
				});
				startFeedAtNextPage();
			}
		}
	};
	public View.OnClickListener subscribeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLog.debug("AUD onSubscriptionButtonListener()");
			// The tag holds the ShowItem. Premium-only shows are gated first; a logged-in user
			// toggles the subscription; anyone else is sent to login.
			final ShowItem showItem = (ShowItem) v.getTag();
			if (showItem.isPremiumOnly && !application.isPremiumUser()) {
				showPremiumPageFromMenu();
			} else {
				if (application.isUserLoggedIn()) {
					if (SubscriptionsManager.getInstance().hasSubscription(showItem)) {
						SubscriptionsManager.getInstance().removeSubscription(showItem);
					} else {
						SubscriptionsManager.getInstance().addSubscription(showItem);
					}
					adapter.notifyDataSetChanged();
				} else {
					final Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("fromSettings", true);
					startActivityForResult(intent, 1234, null);
				}
			}
			// Runs in every branch, so onResume does not treat this in-page toggle as an outside
			// change and refresh again.
			subscribed = SubscriptionsManager.getInstance().hasSubscription(showItem);
		}
	};
	private void startFeedAtNextPage() {
		// Reuses the same feed object but points it at the next page. This runs on the calling
		// thread with no delay, unlike FeedStarter. The URL depends on the show's source:
		// listenAgainShow first, then boxSet, otherwise podcastChannel.
		int nextPage = feed.getNextPage();
		AppLog.debug("ANI startFeed()");
		feed.stopFeed();
		feed.setUpdateInterval(-1);
		feed.setMaxLoadErrors(0);
		String url;
		if (show.listenAgainShow != null) {
			url = ApiUrls.listenAgainUrl(show.listenAgainShow.showId, nextPage);
		} else if (show.boxSet != null) {
			url = ApiUrls.boxSetUrl(show.boxSet.boxSetId, nextPage);
		} else {
			url = ApiUrls.podcastChannelUrl(show.podcastChannel.podcastChannelId, nextPage);
		}
		feed.setUrl(url);
		feed.startFeed();
	}
	/**
	 * Success path: reveals the refresh layout, shows the artwork, releases the postponed
	 * transition and, with autoLoad, starts the feed.
	 */
	public BaseTarget<Drawable> artworkTarget = new BaseTarget<Drawable>() {
		@Override
		public void onResourceReady(Drawable obj, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
			Drawable resource = (Drawable)obj;
			refreshLayout.setVisibility(View.VISIBLE);
			showImage.setImageDrawable(resource);
			startPostponedEnterTransition();
			if (autoLoad) startFeedAsync();
		}

		@Override
		public void getSize(SizeReadyCallback cb) {
			// Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL value.
			cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
		}

		@Override
		public void removeCallback(SizeReadyCallback cb) {

		}
	};
	public RequestListener<Drawable> placeholderTarget = new RequestListener<Drawable>() {
		@Override
		public boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
			Drawable resource = (Drawable)obj;
			// Returning false lets Glide still deliver the image to artworkTarget.
			return false;
		}

		@Override
		public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
			// Mirrors artworkTarget's success path with no image, so a failed artwork load still
			// starts the transition and the feed.
			refreshLayout.setVisibility(View.VISIBLE);
			showImage.setImageBitmap(null);
			startPostponedEnterTransition();
			if (autoLoad) startFeedAsync();
			return false;
		}
	};
}
