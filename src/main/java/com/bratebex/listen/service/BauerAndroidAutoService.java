/*
 * Serves the Android Auto media browser: it builds a browse tree of home, stations, regions,
 * shows, episodes and My List folders from the app's feeds, and plays what the car selects.
 * fetchChildren answers each folder id and, for playable lists, fills one of the LinkedHashMap
 * caches keyed by media id. playMediaId later picks the cache named by the id's first part, makes
 * it the session queue, records queue.title and calls playItem, which reads that title to decide
 * how to parse the item id and whether to start a live station or an on-demand episode. Start-up
 * is driven by feeds: onReady starts the init, shows and station list feeds, and update sets a
 * loaded flag for each, calling appInitialised once the other flags are also set. onBind and
 * onUnbind add and remove this service as an observer of the now-playing, current-station,
 * bookmark and listening sources, so metadata is republished when they change.
 */
package com.bratebex.listen.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.NowPlayingFeed;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListFeed;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.androidauto.AimAndroidAutoService;
import com.renvolia.framework.androidauto.MediaQueueHelper;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandItem;

import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import android.util.Pair;
import fonts.FontLoader;
import media.MediaItemFactory;
import util.MediaSessionController;
import util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;

import uk.co.freeradio.R;

/**
 * Registered as the app's ready listener, so onReady starts the feeds. It is also the observer
 * those feeds report back to through update.
 */
public class BauerAndroidAutoService extends AimAndroidAutoService<StationItem, OnDemandItem> implements ListenMainApplication.ReadyListener
{
	/**
	 * Root of every analytics screen path that resetPlayerListener builds.
	 */
	private static final String ROOT_PATH = "android auto";
	private static final String ROOT_ID = "__ROOT__";

	/**
	 * Folder ids that fetchChildren tells apart by exact match. Region and show ids carry an extra
	 * "|name" part, so those two are matched with contains instead.
	 */
	private static final String HOME_ID = "__HOME__";
	private static final String STATIONS_ID = "__MORE_STATIONS__";
	private static final String SHOWS_ID = "__SHOWS__";
	private static final String MY_LIST_ID = "__MY_LIST__";

	private static final String REGIONS_ID = "__REGIONS__";
	private static final String LOCATIONS_ID = "__LOCATIONS__";
	/**
	 * Suffix added to live station keys in the metadata caches, for example "abc" becomes
	 * "abc|LIVE". Splitting such an id on '|' gives the station id as the second-to-last part.
	 */
	private static final String LIVE_ID = "|LIVE";

	private static final String BOOKMARKS_ID = "__BOOKMARKS__";
	private static final String CONTINUE_ID = "__CONTINUE__";
	private static final String FOLLOWING_ID = "__FOLLOWING__";

	/**
	 * Queue titles. playMediaId stores one of these in queue.title, and playItem branches on it to
	 * know how to read the item id.
	 */
	private static final String FEATURED_ID = "___STATION__";
	private static final String ALL_ID = "__ALL_STATION__";
	private static final String LAST_PLAYED_ID = "__LAST_PLAYED_STATION__";
	private static final String AUDIBLES_ID = "__AUDIBLES__";

	/**
	 * Replaced by the application's shared feed in onCreate when the app is already ready.
	 * Otherwise this instance is loaded by onReady and observed until update sees it finish.
	 */
	public StationListFeed stationListFeed = new StationListFeed();

	/**
	 * Maps a show id to its AudiblesFeed. fetchChildren creates each entry the first time a show
	 * is opened, and playItem reads it back using the show id after '&'.
	 */
	public final LinkedHashMap showFeeds = new LinkedHashMap();

	/**
	 * Set after the first root browse, so the "routes" analytics event is logged once per service
	 * instance.
	 */
	public boolean routesTracked = false;
	/**
	 * Start-up gates. update sets each flag as its feed reports, and appInitialised runs once the
	 * other flags are also true. onCreate sets all three when the app is already ready.
	 */
	public boolean initFeedLoaded = false;
	public boolean showsFeedLoaded = false;
	public boolean stationListLoaded = false;

	/**
	 * Metadata caches, keyed by the media id string and holding MediaMetadataCompat values. Each
	 * is rebuilt by fetchChildren when its folder is opened and read by playMediaId to build the
	 * queue. A folder must therefore be browsed before an item in it can be queued.
	 * bookmarkStations is shared by the Continue and Bookmarks folders, so it holds whichever of
	 * the two was opened last.
	 */
	public LinkedHashMap homeStations;
	public LinkedHashMap audibleStations;
	public LinkedHashMap locationStations;
	public LinkedHashMap allStations;
	public LinkedHashMap lastPlayedStations;
	public LinkedHashMap bookmarkStations;

	public int loadState;

	/**
	 * Icon for on-demand playback, returned by getOnDemandIconUri. It is set from the episode's
	 * wide image and cleared when a live station starts.
	 */
	public String artworkUrl;
	/**
	 * Icon for live playback, returned by getLiveIconUri. It is set from the station and cleared
	 * when an audible from a show feed starts.
	 */
	public String lockscreenUrl;

	public ListenMainApplication mainApplication;

	/**
	 * Builds "android auto/home" when the separator is "/", as it is on Android. Every screen
	 * tracked below is a child of this path.
	 */
	public static String getHomePath()
	{
		return ROOT_PATH + File.separator + "home";
	}

	@Override
	public final void onCreate()
	{
		super.onCreate();

		// The cast assumes the running application is a ListenMainApplication. The other methods
		// null-check this field before use.
		mainApplication = (ListenMainApplication) MainApplication.instance;

		// If the app finished its own start-up first, its station list feed is reused and all
		// three gates are opened. update then never needs to wait for these feeds.
		if (mainApplication.appReady)
		{
			stationListFeed = mainApplication.allStationsFeed;

			initFeedLoaded = true;
			showsFeedLoaded = true;
			stationListLoaded = true;
		}
	}

	@Override
	public final void initialiseFramework()
	{
		if (mainApplication == null)
		{
			return;
		}

		// Copies the app's classes, stream id and brand settings into the shared framework fields.
		mainApplication.preferenceClass = mainApplication.getSettingsClass();
		mainApplication.playerClass = mainApplication.getPlayerClass();
		mainApplication.setServiceClass(mainApplication.getServiceClass());
		mainApplication.streamUrl = mainApplication.getAppId();
		mainApplication.homeClass = mainApplication.getHomeClass();

		Context context = mainApplication;

		FontLoader.load(context.getApplicationContext(), "Montserrat-SemiBold.ttf");
		FontLoader.load(context.getApplicationContext(), "Montserrat-Regular.ttf");

		// appKey and appId are assigned before the base initialisation runs, so they are in place
		// when super.initialiseFramework is called.
		appKey = mainApplication.getBrandCode();
		mainApplication.isDebugMode();

		appId = R.raw.bauer_fre_android_config_8_0;

		super.initialiseFramework();
	}

	@Override
	public final boolean isFrameworkReady()
	{
		// Ready only when the app reports ready and its init feed exists and has parsed its data.
		// A null application counts as not ready.
		return !(mainApplication == null
				|| !mainApplication.appReady
				|| mainApplication.initFeed == null
				|| !mainApplication.initFeed.dataParsed);
	}

	@Override
	public final int getStartPosition(OnDemandItem item) {

		Objects.toString(item);

		// Live items and anything that is not an AudibleOnDemandItem start at 0.
		int startPosition = 0;

		try
		{
			if (item instanceof AudibleOnDemandItem)
			{
				// Saved progress in milliseconds for this episode id, taken from ListeningManager.
				int position = ListeningManager.getInstance().getProgressMs(item.id);

				// Resume 15 seconds before the saved position
				if (position > 15000)
				{
					// For example, a saved 40000 ms resumes at 25000 ms, while 9000 ms resumes at
					// 9000 ms unchanged. That keeps the start from going negative.
					startPosition = position - 15000;
				}
				else
				{
					startPosition = position;
				}
			}
		}
		catch (Exception e)
		{
			e.getMessage();
			e.printStackTrace();
		}

		return startPosition;
	}

	@Override
	public final void resetPlayerListener(String id)
	{
		// Logs an analytics screen view for the folder being opened. Ids not listed here log
		// nothing.
		if (ROOT_ID.equals(id))
		{
			AnalyticsTracker.getInstance().trackScreen(getHomePath());
		}

		// Regions
		else if (id.contains(REGIONS_ID))
		{
			String[] idSplit = id.split("\\|");
			if (NetworkUtils.isEmptyArray(idSplit)
					|| idSplit.length != 2)
			{
				return;
			}

			String regionName = idSplit[1];
			AnalyticsTracker.getInstance().trackScreen(getHomePath() + File.separator + regionName);
		}

		// Shows
		else if (SHOWS_ID.equals(id))
		{
			AnalyticsTracker.getInstance().trackScreen(getHomePath() + File.separator + "shows");
		}

		// Show selected
		else if (id.contains(SHOWS_ID))
		{
			String[] idSplit = id.split("\\|");
			if (NetworkUtils.isEmptyArray(idSplit)
					|| idSplit.length != 2)
			{
				return;
			}

			String showName = idSplit[1];
			ShowItem showItem = findShowByName(showName);

			if (showItem == null)
			{
				return;
			}

			AnalyticsTracker.getInstance().trackScreen(getHomePath() + File.separator + "shows" + File.separator + showItem.title);
		}

		// Listen later
		else if (BOOKMARKS_ID.equals(id))
		{
			AnalyticsTracker.getInstance().trackScreen(getHomePath() + File.separator + "listen later");
		}

		// More stations
		else if (STATIONS_ID.equals(id))
		{
			AnalyticsTracker.getInstance().trackScreen(getHomePath() + File.separator + "more stations");
		}
	}

	@Override
	public final void playMediaId(Bundle extras, String mediaId)
	{
		Objects.toString(extras);

		if (loadState == 2)
		{
			loadState = 1;
		}

		// Splits the incoming id into a folder part and an item part. When the id has exactly two
		// '|' parts, the first is cut back to its text before the last '/'. For example,
		// "P/abc|LIVE" gives ["P", "LIVE"]. With any other number of '|' parts, the id is split
		// once on '/'. For example, "P/abc|x|LIVE" gives ["P", "abc|x|LIVE"].
		String[] splitId;
		int i = mediaId.indexOf('/');
		if (i == 0)
		{
			splitId = new String[]{mediaId, null};
		}
		else
		{
			// Allow splitting of ids by '|'
			splitId = mediaId.indexOf('|') >= 0 ? mediaId.split("\\|") : null;

			// Split based on last '/'
			if (splitId.length == 2)
			{
				if (splitId[0] != null && splitId[0].length() > 0)
				{
					int lastSlash = splitId[0].lastIndexOf("/");
					if (lastSlash != -1) {
						splitId[0] = splitId[0].substring(0, lastSlash);
					}
				}
			}
			else
			{
				splitId = mediaId.split("/", 2);
			}
		}

		// Takes the last two '|' parts of the full id. For "P/abc|x|LIVE", queueItemId is "x" and
		// performedId is "LIVE". For "P/abc|LIVE", they are "P/abc" and "LIVE". A single-part id
		// leaves both null, and playItem then returns at once.
		String queueItemId = mediaId.split("\\|").length > 1 ? mediaId.split("\\|")[mediaId.split("\\|").length - 2] : null;
		String performedId = mediaId.split("\\|").length > 1 ? mediaId.split("\\|")[mediaId.split("\\|").length - 1] : null;

		// The first part picks which cached map becomes the queue. queue.title then tells playItem
		// how to read the item id.
		if (splitId.length >= 2)
		{
			// Matched against the folder constants. When the matching cache is still null, queue
			// and metadataCache keep their earlier values.
			String stationId = splitId[0];

			// Live
			if (LAST_PLAYED_ID.equals(stationId))
			{
				metadataCache = lastPlayedStations;
				queue.queue = MediaQueueHelper.toQueueItems(new ArrayList<>(lastPlayedStations.values()));
				queue.title = LAST_PLAYED_ID;
			}
			else if (FEATURED_ID.equals(stationId))
			{
				if (homeStations != null)
				{
					metadataCache = homeStations;
					queue.queue = MediaQueueHelper.toQueueItems(new ArrayList<>(homeStations.values()));
					queue.title = FEATURED_ID;
				}
			}
			else if (ALL_ID.equals(stationId))
			{
				if (allStations != null)
				{
					metadataCache = allStations;
					queue.queue = MediaQueueHelper.toQueueItems(new ArrayList<>(allStations.values()));
					queue.title = ALL_ID;
				}
			}
			else if (BOOKMARKS_ID.equals(stationId))
			{
				if (bookmarkStations != null)
				{
					metadataCache = bookmarkStations;
					queue.queue = MediaQueueHelper.toQueueItems(new ArrayList<>(bookmarkStations.values()));
					queue.title = BOOKMARKS_ID;
				}
			}
			else if (CONTINUE_ID.equals(stationId))
			{
				if (bookmarkStations != null)
				{
					metadataCache = bookmarkStations;
					queue.queue = MediaQueueHelper.toQueueItems(new ArrayList<>(bookmarkStations.values()));
					queue.title = CONTINUE_ID;
				}
			}
			else if ("__ALL_STATIONS__".equals(stationId))
			{
				if (allStations != null)
				{
					metadataCache = allStations;
					queue.queue = MediaQueueHelper.toQueueItems(new ArrayList<>(allStations.values()));
					queue.title = "__ALL_STATIONS__";
				}
			}
			else if (LOCATIONS_ID.equals(stationId))
			{
				if (locationStations != null)
				{
					metadataCache = locationStations;
					queue.queue = MediaQueueHelper.toQueueItems(new ArrayList<>(locationStations.values()));
					queue.title = LOCATIONS_ID;
				}
			}
			else if (AUDIBLES_ID.equals(stationId))
			{
				if (audibleStations != null)
				{
					metadataCache = audibleStations;
					queue.queue = MediaQueueHelper.toQueueItems(new ArrayList<>(audibleStations.values()));
					queue.title = AUDIBLES_ID;
				}
			}

			// Stops here if no cache filled the queue, so playItem only runs against a non-empty
			// queue.
			if (queue.queue == null || queue.queue.isEmpty())
			{
				return;
			}

			MediaSessionController.getInstance(MainApplication.instance).setQueue(queue.queue);

			// Finds the position of "queueItemId|performedId" among the queue's media ids.
			// queueIndex is left at -1 when nothing matches.
			int index = 0;
			int queueItemIndex = -1;
			final String id = queueItemId + "|" + performedId;
			for(MediaSessionCompat.QueueItem item : queue.queue)
			{
				if(id.equals(item.getDescription().getMediaId()))
				{
					queueItemIndex = index;
					break;
				}
				index++;
			}
			queueIndex = queueItemIndex;

			// playItem receives only the second-to-last '|' part. How it reads that part depends
			// on the queue.title set above.
			playItem(queueItemId);
		}
	}

	@Override
	public final void playItem(String id)
	{
		if (id == null)
		{
			return;
		}

		try
		{
			// Featured and last-played ids are plain station ids, looked up in the init feed. A
			// missing feed or an unknown id passes null to playLiveStation, which then returns
			// without playing.
			if (FEATURED_ID.equals(queue.title)
					|| LAST_PLAYED_ID.equals(queue.title))
			{
				StationItem stationItem = null;
				if (mainApplication != null && mainApplication.initFeed != null)
				{
					stationItem = mainApplication.initFeed.getStation(id);
				}

				playLiveStation(stationItem);
			}
			else if (AUDIBLES_ID.equals(queue.title))
			{
				AudibleItem audibleItem = null;
				if (mainApplication != null && !NetworkUtils.isEmpty(id))
				{
					// Audible ids have the form "audibleId&showId". For example, "a1&s9" looks up
					// episode "a1" in showFeeds.get("s9"). That feed exists only if the show was
					// opened in fetchChildren.
					String[] idSplit = id.split("&");
					if (!NetworkUtils.isEmptyArray(idSplit)
							&& idSplit.length == 2)
					{
						String audibleId = idSplit[0];
						String showId = idSplit[1];
						AudiblesFeed showFeed = (AudiblesFeed) showFeeds.get(showId);
						if (showFeed != null)
						{
							audibleItem = showFeed.getAudibleById(audibleId);
						}
					}
				}

				Objects.toString(audibleItem);
				if (audibleItem != null)
				{
					lockscreenUrl = null;
					artworkUrl = audibleItem.getImageWideUrl();

					// prepareAudibleStartPosition sets mainApplication.currentItem, which is what
					// gets played next.
					mainApplication.prepareAudibleStartPosition(audibleItem);
					playOnDemandItem(mainApplication.currentItem);
				}
			}
			else if (ALL_ID.equals(queue.title))
			{
				// The id is looked up in the station list feed, and the root station is then found
				// by that entry's station name.
				StationListItem item = null;
				if (stationListFeed != null
						&& !NetworkUtils.isEmptyList(stationListFeed.stations))
				{
					item = stationListFeed.getStationListItem(id);
				}

				StationItem savedStationItem = mainApplication.initFeed.getRootStationByName(item.stationName);
				playLiveStation(savedStationItem);
			}
			else if (LOCATIONS_ID.equals(queue.title))
			{
				// Location ids must split on '&' into exactly two parts. The first part is stored
				// in locationSettings under the second part as key, matching the
				// "locationId&stationId" form built in fetchChildren.
				String[] idSplit = id.split("&");
				if (NetworkUtils.isEmptyArray(idSplit)
						|| idSplit.length != 2)
				{
					return;
				}

				String stationId = idSplit[0];
				String locationId = idSplit[1];

				mainApplication.locationSettings.putString(locationId, stationId);
				mainApplication.locationSettings.commit();

				// Selects the root station named by the second part, then points it at the chosen
				// location given by the first part.
				StationManager.getInstance().setCurrentStation(mainApplication.initFeed.getRootStation(locationId));
				mainApplication.currentStation.setCurrentStation(stationId);

				// Saves the station as last played and drops any saved on-demand item, so a later
				// start resumes this live station.
				mainApplication.settings.putString("lastPlayedStationId", mainApplication.currentStation.getId());
				mainApplication.settings.remove("lastPlayedOd");
				mainApplication.settings.commit();

				playLiveStation(mainApplication.currentStation);
			}
			else if (BOOKMARKS_ID.equals(queue.title))
			{
				AudibleOnDemandItem audibleItem = null;
				if (mainApplication != null)
				{
					// Takes the text before the first '&', for example "an1&s2" gives "an1". An id
					// with no '&' throws, and the empty catch below means nothing plays.
					String audibleId = id.substring(0, id.indexOf("&"));
					BookmarkManager bookmarkManager = BookmarkManager.getInstance();
					audibleItem = bookmarkManager.getBookmarkAudible(audibleId);
				}

				Objects.toString(audibleItem);
				mainApplication.prepareAudibleStartPosition(audibleItem);
				playOnDemandItem(mainApplication.currentItem);
			}
			else if (CONTINUE_ID.equals(queue.title))
			{
				AudibleOnDemandItem audibleItem = null;
				if (mainApplication != null)
				{
					String audibleId = id.substring(0, id.indexOf("&"));
					ListeningManager listeningManager = ListeningManager.getInstance();
					audibleItem = listeningManager.getAudible(audibleId);
				}

				Objects.toString(audibleItem);
				mainApplication.prepareAudibleStartPosition(audibleItem);
				playOnDemandItem(mainApplication.currentItem);
			}
		}
		catch(Exception e)
		{
		}
	}

	@Override
	public final void preLoadQueue(String id, ArrayList metadataList)
	{
		if (mainApplication == null)
		{
			return;
		}

		if (mainApplication.globalConfigFeed != null)
		{
			String preload = mainApplication.globalConfigFeed.getConfigValue("all", "preloadAndroidAutoQueue");
			if (preload != null)
			{
				preload.equals("true");
			}
		}

		// Preload queue support? Defaults to false
		boolean preloadAaQueue = false;
		if (mainApplication.globalConfigFeed != null)
		{
			String preload = mainApplication.globalConfigFeed.getConfigValue("all", "preloadAndroidAutoQueue");
			if (preload != null)
			{
				preloadAaQueue = preload.equals("true");
			}
		}

		// Stays null when preloading is off, and is passed to the base class as it is.
		ArrayList queueList = null;

		// Preload queue
		if (preloadAaQueue)
		{
			// With no current station, the first station in the init feed is used.
			if (mainApplication.currentStation == null)
			{
				mainApplication.currentStation = mainApplication.initFeed.getStation(0);
			}

			// Set current station as last played for the preload
			if (mainApplication.currentStation != null)
			{
				StationItem stationItem = mainApplication.currentStation;
				StationListItem stationListItem = stationListFeed.getStationListItem(stationItem.getId());
				MediaMetadataCompat albumMetadata = MediaItemFactory.fromStation(stationItem, stationListItem);

				// Replaces the last-played cache with a single entry for the current station,
				// keyed "id|LIVE". A later play from LAST_PLAYED_ID queues just this station.
				lastPlayedStations = new LinkedHashMap();
				lastPlayedStations.put(mainApplication.currentStation.getId() + LIVE_ID, albumMetadata);

				ArrayList<MediaMetadataCompat> tempMetadataList = new ArrayList<>();
				tempMetadataList.add(albumMetadata);

				queueList = new ArrayList<>(MediaQueueHelper.toQueueItems(tempMetadataList));

				MediaSessionController.getInstance(MainApplication.instance).setQueue(queue.queue);
				metadataCache = lastPlayedStations;

				lockscreenUrl = mainApplication.currentStation.getLockscreenUrl();

				boolean hq = StationManager.getInstance().isHq();
				// Starts streaming the current station, choosing high or low quality from the
				// StationManager setting.
				mainApplication.playStream(mainApplication.currentStation.getName(), mainApplication.currentStation.getDescription(), mainApplication.currentStation.getHqUrl(), mainApplication.currentStation.getLqUrl(), hq);

			}
		}

		// The preloaded queue is handed to the base class under the last-played title.
		super.preLoadQueue(LAST_PLAYED_ID, queueList);
	}

	@Override
	public final Pair<Boolean, List<MediaBrowserCompat.MediaItem>> fetchChildren(String parentId)
	{
		ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
		boolean operationPending = false;

		// Root
		if (ROOT_ID.equals(parentId))
		{
			try
			{
				if (mainApplication == null)
				{
					return new Pair<>(operationPending, mediaItems);
				}

				if (!routesTracked)
				{
					// Logged only on the first root browse of this service instance, guarded by
					// routesTracked.
					AnalyticsTracker.getInstance().logEvent("drawer", "routes", "Android Auto", 0);
					routesTracked = true;
				}

				mediaItems.add(buildMediaItem(HOME_ID, mainApplication.getLocalizedString("main_navbar_home"), "/drawable/home_menu_aa"));
				// Aggregator apps offer Shows only when the shows feed has podcasts. Other apps
				// offer it when the feed has any shows. In both cases Shows and My List appear
				// only for logged-in users or when app login is disabled.
				if (mainApplication.isAggregatorApp())
				{
					mediaItems.add(buildMediaItem(STATIONS_ID, mainApplication.getLocalizedString("main_navbar_stations"), "/drawable/stations_menu_aa"));
					if (mainApplication.isUserLoggedIn() || !mainApplication.isAppLoginEnabled())
					{
						boolean hasPodcasts = mainApplication == null ? false : mainApplication.showsFeed.hasPodcasts();
						if (hasPodcasts)
						{
							mediaItems.add(buildMediaItem(SHOWS_ID, mainApplication.getLocalizedString("podcasts_all_podcasts_header"), "/drawable/shows_menu_aa"));
						}

						mediaItems.add(buildMediaItem(MY_LIST_ID, mainApplication.getLocalizedString("main_navbar_my_list"), "/drawable/my_list_menu_aa"));
					}
				}
				else
				{
					mediaItems.add(buildMediaItem(STATIONS_ID, mainApplication.getLocalizedString("main_navbar_stations"), "/drawable/stations_menu_aa"));
					if (mainApplication.isUserLoggedIn() || !mainApplication.isAppLoginEnabled())
					{
						boolean hasShows = mainApplication == null ? false : !NetworkUtils.isEmptyList(mainApplication.showsFeed.shows);
						if (hasShows)
						{
							mediaItems.add(buildMediaItem(SHOWS_ID, mainApplication.getLocalizedString("main_navbar_shows"), "/drawable/shows_menu_aa"));
						}

						mediaItems.add(buildMediaItem(MY_LIST_ID, mainApplication.getLocalizedString("main_navbar_my_list"), "/drawable/my_list_menu_aa"));
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while building the root leaves whatever items were already added.
				String stackTrace = Log.getStackTraceString(e);
			}
		}

		// Regions
		else if (parentId.contains(REGIONS_ID))
		{
			if (mainApplication == null || mainApplication.initFeed == null)
			{
				return new Pair<>(operationPending, mediaItems);
			}

			// The region id must split into exactly two parts. The second part is a root station
			// id whose locations become the children.
			String[] idSplit = parentId.split("\\|");
			if (NetworkUtils.isEmptyArray(idSplit)
					|| idSplit.length != 2)
			{
				return new Pair<>(operationPending, mediaItems);
			}

			String stationName = idSplit[1];
			StationItem stationItem = mainApplication.initFeed.getRootStation(stationName);

			if (stationItem == null)
			{
				mediaItems = new ArrayList<>();
			}
			else
			{
				List<Map<String, String>> locations = stationItem.getLocations();

				if (NetworkUtils.isEmptyList(locations))
				{
					mediaItems = new ArrayList<>();
				}
				else
				{
					mediaItems = new ArrayList<>();

					// Cache metadata for the queue
					locationStations = new LinkedHashMap();
					for(Map map : locations)
					{
						if (map == null)
						{
							continue;
						}

						// Each location map is wrapped in a StationItem. Its key is
						// "locationId&rootId|LIVE", which playItem later splits on '&' into
						// location and root.
						StationItem item = new StationItem();
						item.add(map);
						String stationId = stationItem.getRootAttribute("id");
						String locationId = item.getId();
						MediaMetadataCompat albumMetadata = MediaItemFactory.buildLiveMetadata(locationId + "&" + stationId + LIVE_ID, item.getLogoUrl(), item.getName());
						locationStations.put(item.getId() + "&" + stationItem.getRootAttribute("id") + LIVE_ID, albumMetadata);
						mediaItems.add(MediaItemFactory.buildPlayableItem(albumMetadata, LOCATIONS_ID));
					}
				}
			}
		}

		// Shows
		else if (SHOWS_ID.equals(parentId))
		{
			if (mainApplication != null && mainApplication.showsFeed != null && !NetworkUtils.isEmptyList(mainApplication.showsFeed.shows))
			{
				mediaItems = new ArrayList<>();

				boolean isAgg = mainApplication.isAggregatorApp();
				if (isAgg)
				{
					for (int i = 0; i < mainApplication.showsFeed.shows.size(); i++)
					{
						ShowItem showItem = mainApplication.showsFeed.shows.get(i);

						// Premium-only shows are hidden from non-premium users. Aggregator apps
						// also skip shows that have no podcast channel.
						if (!mainApplication.isPremiumUser() && showItem.isPremiumOnly)
						{
							continue;
						}
						else if (showItem.podcastChannel == null)
						{
							continue;
						}

						String stationName = showItem.title;
						if (showItem.isPremiumOnly)
						{
							// Premium-only titles get a prefix character so they stand out in the
							// list.
							stationName = "\ud83d\udc51 " + stationName;
						}

						// Children are browsable "__SHOWS__|title" ids. A title containing '|'
						// would split into more than two parts and open as an empty list.
						String mediaId = SHOWS_ID + "|" + showItem.title;
						mediaItems.add(buildMediaItem(mediaId, stationName, showItem.getHighlightedImageUrl()));
					}
				}
				else
				{
					for (int i = 0; i < mainApplication.showsFeed.shows.size(); i++)
					{
						ShowItem showItem = mainApplication.showsFeed.shows.get(i);

						if (!mainApplication.isPremiumUser() && showItem.isPremiumOnly)
						{
							continue;
						}

						String stationName = showItem.title;
						if (showItem.isPremiumOnly)
						{
							stationName = "\ud83d\udc51 " + stationName;
						}

						String mediaId = SHOWS_ID + "|" + showItem.title;
						mediaItems.add(buildMediaItem(mediaId, stationName, showItem.getHighlightedImageUrl()));
					}
				}
			}
			else
			{
				mediaItems = new ArrayList<>();
			}
		}

		// Shows by name
		else if (parentId.contains(SHOWS_ID))
		{
			String[] idSplit = parentId.split("\\|");
			if (NetworkUtils.isEmptyArray(idSplit)
					|| idSplit.length != 2)
			{
				return new Pair<>(operationPending, mediaItems);
			}

			String showName = idSplit[1];
			ShowItem showItem = findShowByName(showName);

			if (showItem == null)
			{
				mediaItems.addAll(new ArrayList<MediaBrowserCompat.MediaItem>());
				return new Pair<>(operationPending, mediaItems);
			}

			showItem.toString();

			AudiblesFeed showFeed = showItem == null ? null : (AudiblesFeed) showFeeds.get(showItem.id);

			boolean showFeedLoaded = showFeed == null ? false : showFeed.loaded;

			// First visit: the feed is created or reused, set to load once with no retries in the
			// background, observed, and started. The pending flag tells the base class that
			// children are not ready yet.
			if (!showFeedLoaded)
			{
				// Lazy loading sub section
				showItem.toString();
				if (showItem == null || showItem.id == null)
				{
					operationPending = true;
				}
				else
				{
					// Only load this once
					showFeed = (AudiblesFeed) showFeeds.get(showItem.id);

					if (showFeed == null)
					{
						showFeed = new AudiblesFeed();
						showFeeds.put(showItem.id, showFeed);
					}

					showFeed.setShow(showItem);
					showFeed.stopFeed();
					showFeed.setUpdateInterval(-1);
					showFeed.setMaxLoadErrors(0);
					showFeed.addObserver(this);
					showFeed.setBackgroundUpdate(true);
					showFeed.setUrl(ApiUrls.audiblesUrl(showItem));
					ApiUrls.audiblesUrl(showItem);
					showFeed.startFeed();

					operationPending = true;
				}
			}
			else
			{
				if (showItem == null || showItem.id == null)
				{
					mediaItems = new ArrayList<>();
				}
				else
				{
					// Find all items in all audible categories
					showFeed = (AudiblesFeed) showFeeds.get(showItem.id);

					// The second visit reads the loaded feed's episodes and rebuilds
					// audibleStations from them.
					if (showFeed == null || NetworkUtils.isEmptyList(showFeed.allAudibles))
					{
						mediaItems = new ArrayList<>();
					}
					else
					{
						mediaItems = new ArrayList<>();
						List<AudibleItem> allAudibles = showFeed.allAudibles;

						// Cache metadata for the queue
						audibleStations = new LinkedHashMap();
						for(AudibleItem item : allAudibles)
						{
							MediaMetadataCompat albumMetadata = null;
							if (item != null)
							{
								String stationName = item.getPubDateText() + " | " + item.title;
								if (showItem.isPremiumOnly)
								{
									stationName = "\ud83d\udc51 " + stationName;
								}
								// The episode id has the form "audibleId&showId|OD". Its
								// second-to-last '|' part, "audibleId&showId", is what playItem
								// splits on '&'.
								albumMetadata = MediaItemFactory.buildOnDemandMetadata(item.id + "&" + showItem.id + "|" + "OD", showItem.title, item.getImageUrl(), stationName, 0L);
							}

							// Premium-only episodes are left out of both the cache and the list
							// for non-premium users. This check comes after the metadata has
							// already been built.
							if (!mainApplication.isPremiumUser() && item.isPremiumOnly)
							{
								continue;
							}

							audibleStations.put(item.id + "&" + showItem.id + "|" + "OD", albumMetadata);
							mediaItems.add(MediaItemFactory.buildPlayableItem(albumMetadata, AUDIBLES_ID));
						}
					}
				}
			}
		}

		// Home
		else if (HOME_ID.equals(parentId))
		{
			// Opening Home sets up ObleNo.
			OblenoManager.getInstance().initObleNo();

			mediaItems = new ArrayList<>();
			List<StationItem> featuredStationList = null;

			// Both branches below build the same list from the featured stations for the user's
			// premium level. An empty list returns no children.
			boolean isAgg = mainApplication.isAggregatorApp();
			if (isAgg)
			{
				if (mainApplication.initFeed != null)
				{
					featuredStationList = mainApplication.getFeaturedStations(mainApplication.isPremiumUser());
				}
				if (NetworkUtils.isEmptyList(featuredStationList))
				{
					return new Pair<>(operationPending, mediaItems);
				}

				// Cache metadata for the queue
				homeStations = new LinkedHashMap();
				for(StationItem item : featuredStationList)
				{
					// Null entries and stations with a location set become playable items through
					// buildLiveItem, which also fills homeStations. Stations without a location
					// open as a region folder keyed by root id.
					if (item == null || item.isLocationSet() /* region */)
					{
						mediaItems.add(buildLiveItem(item));
					}
					else
					{
						mediaItems.add(buildMediaItem(REGIONS_ID + "|" + item.getRootAttribute("id"), item.getName(), item.getAttribute("listenbar")));
					}
				}
			}
			else
			{
				if (mainApplication.initFeed != null)
				{
					featuredStationList = mainApplication.getFeaturedStations(mainApplication.isPremiumUser());
				}
				if (NetworkUtils.isEmptyList(featuredStationList))
				{
					return new Pair<>(operationPending, mediaItems);
				}

				// Cache metadata for the queue
				homeStations = new LinkedHashMap();
				for(StationItem item : featuredStationList)
				{
					if (item == null || item.isLocationSet() /* region */)
					{
						mediaItems.add(buildLiveItem(item));
					}
					else
					{
						mediaItems.add(buildMediaItem(REGIONS_ID + "|" + item.getRootAttribute("id"), item.getName(), item.getAttribute("listenbar")));
					}
				}
			}
		}

		// All Stations
		else if (STATIONS_ID.equals(parentId))
		{
			// Premium stations are hidden from non-premium users. Stations without a location open
			// as region folders, and the rest are cached under "id|LIVE" and played through
			// ALL_ID.
			if (stationListFeed != null
					&& !NetworkUtils.isEmptyList(stationListFeed.stations))
			{

				mediaItems = new ArrayList<>();

				// Cache metadata for the queue
				allStations = new LinkedHashMap();
				for(StationListItem item : stationListFeed.stations)
				{
					if (!mainApplication.isPremiumUser()
							&& item.isPremium())
					{
						continue;
					}

					StationItem stationItem = mainApplication.initFeed.getRootStationByName(item.stationName);
					if (stationItem != null && !stationItem.isLocationSet() /* region */)
					{
						mediaItems.add(buildMediaItem(REGIONS_ID + "|" + stationItem.getRootAttribute("id"), stationItem.getName(), stationItem.getAttribute("listenbar")));
						continue;
					}

					MediaBrowserCompat.MediaItem liveItem = null;
					if (stationItem != null)
					{
						MediaMetadataCompat albumMetadata = MediaItemFactory.fromStation(stationItem, stationListFeed.getStationListItem(stationItem.getId()));
						allStations.put(stationItem.getId() + LIVE_ID, albumMetadata);
						liveItem = MediaItemFactory.buildPlayableItem(albumMetadata, ALL_ID);
					}
					mediaItems.add(liveItem);
				}
			}
			else
			{
				mediaItems = new ArrayList<>();
			}
		}

		// My List
		else if (MY_LIST_ID.equals(parentId))
		{
			// My List is a fixed menu of three folders. No feed data is read here.
			mediaItems.add(buildMediaItem(CONTINUE_ID, mainApplication.getLocalizedString("my_list_continue_listening"), "/drawable/my_list_continue_aa"));
			mediaItems.add(buildMediaItem(FOLLOWING_ID, mainApplication.getLocalizedString("show_subscriptions"), "/drawable/my_list_following_aa"));
			mediaItems.add(buildMediaItem(BOOKMARKS_ID, mainApplication.getLocalizedString("my_list_bookmarks"), "/drawable/my_list_bookmarks_aa"));
		}

		// Continue (My List section)
		else if (CONTINUE_ID.equals(parentId))
		{
			if (mainApplication == null)
			{
				mediaItems = new ArrayList<>();
				return new Pair<>(operationPending, mediaItems);
			}

			mediaItems = new ArrayList<>();

			// In-progress episodes from ListeningManager. Episodes whose show is not found in the
			// shows feed are skipped.
			ArrayList<AudibleOnDemandItem> audibles = ListeningManager.getInstance().getAudibles();

			// Cache metadata for the queue
			bookmarkStations = new LinkedHashMap();
			for(AudibleOnDemandItem audible : audibles)
			{
				ShowItem show = mainApplication.showsFeed.getShowItemByName(audible.show);
				if (show == null)
				{
					continue;
				}
				MediaMetadataCompat albumMetadata = MediaItemFactory.fromAudible(audible, show);
				// The key has the form "analyticsId&showId|OD". playItem keeps only the part
				// before '&'.
				bookmarkStations.put(audible.getAnalyticsId() + "&" + show.id + "|" + "OD", albumMetadata);
				mediaItems.add(MediaItemFactory.buildPlayableItem(albumMetadata, CONTINUE_ID));
			}
		}

		// Followed shows
		else if (FOLLOWING_ID.equals(parentId))
		{
			if (mainApplication != null && mainApplication.showsFeed != null && !NetworkUtils.isEmptyList(mainApplication.showsFeed.shows))
			{
				mediaItems = new ArrayList<>();
				// Subscribed shows reuse the "__SHOWS__|title" id, so opening one goes through the
				// single-show branch above.
				List<ShowItem> shows = SubscriptionsManager.getInstance().getSubscribedShows(false);
				for (ShowItem item : shows)
				{
					if (!mainApplication.isPremiumUser() && item.isPremiumOnly)
					{
						continue;
					}

					String stationName = item.title;
					if (item.isPremiumOnly)
					{
						stationName = "\ud83d\udc51 " + stationName;
					}

					String mediaId = SHOWS_ID + "|" + item.title;
					mediaItems.add(buildMediaItem(mediaId, stationName, item.getHighlightedImageUrl()));
				}
			}
			else
			{
				mediaItems = new ArrayList<>();
			}
		}

		// Bookmarks
		else if (BOOKMARKS_ID.equals(parentId))
		{
			if (mainApplication == null)
			{
				mediaItems = new ArrayList<>();
				return new Pair<>(operationPending, mediaItems);
			}

			mediaItems = new ArrayList<>();

			// Built the same way as Continue, but from bookmarks. It overwrites the shared
			// bookmarkStations cache.
			ArrayList<AudibleOnDemandItem> audibles = BookmarkManager.getInstance().getBookmarkAudibles();

			// Cache metadata for the queue
			bookmarkStations = new LinkedHashMap();
			for(AudibleOnDemandItem audible : audibles)
			{
				ShowItem show = mainApplication.showsFeed.getShowItemByName(audible.show);
				if (show == null)
				{
					continue;
				}
				MediaMetadataCompat albumMetadata = MediaItemFactory.fromAudible(audible, show);
				bookmarkStations.put(audible.getAnalyticsId() + "&" + show.id + "|" + "OD", albumMetadata);
				mediaItems.add(MediaItemFactory.buildPlayableItem(albumMetadata, BOOKMARKS_ID));
			}
		}

		mediaItems.toString();

		return new Pair<>(operationPending, mediaItems);
	}

	public final MediaBrowserCompat.MediaItem buildMediaItem(String id, String name, String url)
	{
		Uri iconUri = null;

		if (url != null && url.startsWith("http"))
		{
			iconUri = Uri.parse(url);
		}
		else
		{
			iconUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + url);
		}

		MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId(id).setTitle(name).setIconUri(iconUri).build();
		return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
	}

	/**
	 * Returns null for a null station. Otherwise it caches the station under "id|LIVE" in
	 * homeStations, so homeStations must already exist. The HOME branch of fetchChildren creates
	 * it before calling this.
	 */
	public final MediaBrowserCompat.MediaItem buildLiveItem(StationItem item)
	{
		if (item == null)
		{
			return null;
		}

		StationListItem stationListItem = stationListFeed.getStationListItem(item.getId());
		MediaMetadataCompat albumMetadata = MediaItemFactory.fromStation(item, stationListItem);
		homeStations.put(item.getId() + LIVE_ID, albumMetadata);
		return MediaItemFactory.buildPlayableItem(albumMetadata, FEATURED_ID);
	}

	/**
	 * Returns null when the app, its shows feed or the name is missing or empty. Otherwise it
	 * returns the shows feed's match for that name, which may also be null.
	 */
	public final ShowItem findShowByName(String showName)
	{
		if (mainApplication != null && mainApplication.showsFeed != null && !NetworkUtils.isEmpty(showName))
		{
			ShowItem showItem = mainApplication.showsFeed.getShowItemByName(showName);
			Objects.toString(showItem);
			return showItem;
		}

		return null;
	}

	/**
	 * Stops any current playback and clears the on-demand item before switching station. Playback
	 * from the queue is requested only when the streaming binder is connected. Otherwise the
	 * station change takes effect without starting the stream here.
	 */
	public final void playLiveStation(StationItem item)
	{
		Objects.toString(item);

		if (item == null)
		{
			return;
		}

		artworkUrl = null;
		lockscreenUrl = item.getLockscreenUrl();

		mainApplication.stopPlayer();
		mainApplication.resetPlayerState();
		mainApplication.currentItem = null;

		item.toString();
		Objects.toString(mainApplication.currentPlayable);

		try
		{
			// A failed station change is printed, and the method still goes on to request
			// playback.
			StationManager.getInstance().changeStation(item, false);
		}
		catch (Exception e)
		{
			e.getMessage();
			e.printStackTrace();
		}

		item.toString();
		Objects.toString(mainApplication.currentPlayable);

		AppLog.debug("Android Auto : handlePlayLiveRequest");
		if (app.streamingBinder != null)
		{
			playRequestFromQueue();
		}
	}

	/**
	 * Resets the player, then plays from the queue only if an item was prepared and the on-demand
	 * binder is connected.
	 */
	public final void playOnDemandItem(OnDemandItem item)
	{
		Objects.toString(item);

		mainApplication.stopPlayer();
		mainApplication.resetPlayerState();

		AppLog.debug("Android Auto : handlePlayODRequest");
		if (item != null && app.onDemandBinder != null)
		{
			playRequestFromQueue();
		}
	}

	// Speech to text
	@Override
	public final void speakNoResults(String query)
	{
		if (query == null || query.isEmpty())
		{
			speak("No results found");
			return;
		}

		ArrayList<Pair<Integer, StationItem>> candidateStations = new ArrayList<>();
		ArrayList<StationItem> searchableStations = new ArrayList<>();

		if (!TextUtils.isEmpty(query))
		{
			String[] splitQuery = query.split("\\s+");
			for (StationItem station : mainApplication.initFeed.stationItems)
			{
				String name = station.getName();
				// Name characters other than letters, digits and spaces are removed before
				// matching.
				String c = "[^A-Za-z0-9 ]";
				if (name != null)
				{
					name = name.replaceAll(c, "").trim();
				}

				int score = 0;
				// An exact case-insensitive name match adds 200. Otherwise the lowercased name
				// containing the query adds 100. Each query word then adds 10 for an exact name
				// match or 5 if contained. For example, name "Hits Radio" with query "hits radio"
				// scores 200 + 5 + 5 = 210.
				if (name != null && name.equalsIgnoreCase(query)) score += 200;
				else if (name != null && name.toLowerCase(Locale.getDefault()).contains(query)) score += 100;

				for (String queryWord : splitQuery)
				{
					if (name != null && name.equals(queryWord)) score += 10;
					else if (name != null && name.toLowerCase(Locale.getDefault()).contains(queryWord.toLowerCase(Locale.getDefault()))) score += 5;
				}

				if (score > 0) {
					candidateStations.add(new Pair<>(score, station));
				}
			}
			// Candidates are sorted by scoreComparator, highest score first, and the first one is played.
			Collections.sort(candidateStations, Collections.reverseOrder(scoreComparator));

			for (Pair<Integer, StationItem> item : candidateStations)
			{
				searchableStations.add(item.second);
			}
		}

		if (searchableStations.size() > 0)
		{
			// The top candidate is played through its root station, looked up by its root "name"
			// attribute.
			StationItem savedStationItem = mainApplication.initFeed.getRootStationByName(searchableStations.get(0).getRootAttribute("name"));
			playLiveStation(savedStationItem);
		}
		else
		{
			speak("No results found for " + query);
		}
	}

	@Override
	public final String getLiveIconUri()
	{
		return lockscreenUrl;
	}

	@Override
	public final Pair<String, String> getLiveDetails()
	{
		if (mainApplication == null)
		{
			return null;
		}

		NowPlayingFeed mainNowPlayingFeed = mainApplication.nowPlayingFeed;
		NowPlayingItem nowPlayingItem = mainNowPlayingFeed != null ? mainNowPlayingFeed.getItem() : null;

		Pair<String, String> p = null;
		StationListFeed currentStationFeed = mainApplication.currentStationFeed;
		// When a current station feed exists, this relies on currentStation being set.
		StationListItem currentStationListItem = currentStationFeed != null ? currentStationFeed.getStationListItem(mainApplication.currentStation.getId()) : null;

		if (nowPlayingItem != null)
		{
			String trackInfo = nowPlayingItem.getTrackInfo();
			p = new Pair<>(mainApplication.currentStream.get("name"), trackInfo == null ? mainApplication.currentStation.getDescription() : trackInfo);
		}
		else if (currentStationListItem != null)
		{
			String showInfo = currentStationListItem.getShowInfo();
			p = new Pair<>(mainApplication.currentStream.get("name"), showInfo == null ? mainApplication.currentStation.getDescription() : showInfo);
		}

		return p;
	}

	@Override
	public final void refreshPlaybackInfo()
	{

	}

	@Override
	public final Pair<String, String> getOnDemandDetails()
	{
		MediaMetadataCompat metadata = getMetaData(queue.queue.get(queueIndex).getDescription().getMediaId());

		if (mainApplication.currentItem != null)
		{
			return new Pair<>(metadata.getString("android.media.metadata.TITLE"), mainApplication.currentItem.description);
		}

		return null;
	}

	@Override
	public final String getOnDemandIconUri()
	{
		return artworkUrl;
	}

	@Override
	public final IBinder onBind(Intent intent)
	{
		if (mainApplication != null)
		{
			if (mainApplication.currentStationFeed != null)
			{
				mainApplication.currentStationFeed.addObserver(this);
			}

			if (mainApplication.nowPlayingFeed != null)
			{
				mainApplication.nowPlayingFeed.addObserver(this);
			}

			BookmarkManager.getInstance().addObserver(this);
			ListeningManager.getInstance().addObserver(this);
			BookmarkManager.getInstance().setSubscriptionsBackground(true);
			ListeningManager.getInstance().setSubscriptionsBackground(true);
			SubscriptionsManager.getInstance().setSubscriptionsBackground(true);
		}

		return super.onBind(intent);
	}

	@Override
	public final boolean onUnbind(Intent intent)
	{
		if (mainApplication != null)
		{
			if (mainApplication.currentStationFeed != null)
			{
				mainApplication.currentStationFeed.deleteObserver(this);
			}

			if (mainApplication.nowPlayingFeed != null)
			{
				mainApplication.nowPlayingFeed.deleteObserver(this);
			}

			BookmarkManager.getInstance().deleteObserver(this);
			ListeningManager.getInstance().deleteObserver(this);
			BookmarkManager.getInstance().setSubscriptionsBackground(false);
			ListeningManager.getInstance().setSubscriptionsBackground(false);
			SubscriptionsManager.getInstance().setSubscriptionsBackground(false);
		}

		return super.onUnbind(intent);
	}

	@Override
	public final void update(Observable observable, Object arg)
	{
		// The base class handles the update first. Everything below needs the app and its init
		// feed.
		super.update(observable, arg);

		if (mainApplication == null)
		{
			return;
		}

		InitFeed initFeed = mainApplication.initFeed;
		if (initFeed == null)
		{
			return;
		}

		if (observable == stationListFeed)
		{
			// Each one-shot source stops being observed once it has reported. The init,
			// now-playing and current-station feeds stay observed.
			observable.deleteObserver(this);
			stationListLoaded = true;

			if (initFeedLoaded
					&& showsFeedLoaded)
			{
				appInitialised();
			}
		}
		else if (observable instanceof AudiblesFeed)
		{
			observable.deleteObserver(this);
			// An episode feed has loaded, so the base class can retry the browse requests that
			// returned pending.
			executePendingOperations();
		}
		else if (observable == mainApplication.nowPlayingFeed
				|| observable == mainApplication.currentStationFeed)
		{
			// Send an update
			AimAndroidAutoService.publishMetadata(getCurrentMetadata());
		}
		else if (observable == initFeed)
		{
			initFeedLoaded = true;

			mainApplication.getAppId();
			mainApplication.settings.contains("lastPlayedStationId");

			// Restores the last played station if one was saved. Otherwise it falls back to the
			// default station from the global config.
			if (mainApplication.settings.contains("lastPlayedStationId"))
			{
				mainApplication.settings.getString("lastPlayedStationId");
				mainApplication.currentStation = mainApplication.initFeed.getStation(mainApplication.settings.getString("lastPlayedStationId"));
			}
			else
			{
				mainApplication.globalConfigFeed.getConfigValue(ApiUrls.appCode, "deepLinkDefaultStation");
				mainApplication.currentStation = mainApplication.initFeed.getStation(
						mainApplication.globalConfigFeed.getConfigValue(ApiUrls.appCode, "deepLinkDefaultStation"));
			}

			// Set the app language from the init feed settings
			String deviceLanguage = mainApplication.initFeed.settingsItem.appLanguage;
			if (deviceLanguage != null)
			{
				mainApplication.language = mainApplication.languagesFeed.getLanguage(deviceLanguage);
			}

			if (initFeedLoaded
					&& showsFeedLoaded
					&& stationListLoaded)
			{
				appInitialised();
			}
		}
		else if (observable == mainApplication.showsFeed)
		{
			observable.deleteObserver(this);
			showsFeedLoaded = true;

			if (initFeedLoaded
					&& stationListLoaded)
			{
				appInitialised();
			}
		}
	}

	@Override
	public final void onReady()
	{
		if (mainApplication == null)
		{
			return;
		}

		// Starts the init and shows feeds with this service as the listener. update receives their
		// completion.
		mainApplication.startInitFeed(this);
		mainApplication.startShowsFeed2(this);

		// The station list feed is configured to load once, with no update interval, zero allowed
		// load errors and a background update, before it is started.
		stationListFeed.stopFeed();
		stationListFeed.setUpdateInterval(-1);
		stationListFeed.setMaxLoadErrors(0);
		stationListFeed.addObserver(this);
		stationListFeed.setBackgroundUpdate(true);

		// Aggregator apps load a different station list URL from single-brand apps.
		if (mainApplication.isAggregatorApp())
		{
			stationListFeed.setUrl(ApiUrls.getAggregatorStationsUrl());
			ApiUrls.getAggregatorStationsUrl();
		}
		else
		{
			stationListFeed.setUrl(ApiUrls.getStationsUrl());
			ApiUrls.getStationsUrl();
		}

		stationListFeed.startFeed();

		// Starts the bookmark, listening and subscription feeds that the My List folders read.
		BookmarkManager.getInstance().startSubscriptionsFeed();
		ListeningManager.getInstance().startSubscriptionsFeed();
		SubscriptionsManager.getInstance().startSubscriptionsFeed();

		OblenoManager.getInstance().setUrlDecorationListener();
	}

	@Override
	public final void onFrameworkReady()
	{
		if (mainApplication == null)
		{
			return;
		}

		mainApplication.startPremiumInfoFeed(this);
	}

	/**
	 * Used by speakNoResults, in reverse order, to rank voice search candidates before the first
	 * one is played.
	 */
	public final IdOrderComparator scoreComparator = new IdOrderComparator();
}
