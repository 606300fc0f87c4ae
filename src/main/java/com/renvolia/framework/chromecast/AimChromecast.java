/*
 * Plays audio on a cast receiver through the Cast companion library's VideoCastManager, and finds
 * and reconnects routes through MediaRouter. Connection changes reach Observable observers as
 * ConnectionState values. Player states are sent as Bundles to a main-looper StateHandler, which
 * forwards them to the PlayerCallback and the AudioEventListeners. A load goes from loadMedia to a
 * background PendingLoad thread and on to the receiver. Receiver status returns through
 * CastListener, refreshRemoteState and handleRemoteState. initialize must run first, because it
 * supplies the context and castManager that almost every other method checks or uses.
 */
package com.renvolia.framework.chromecast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteClosable;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.media.VolumeProvider;
import android.media.session.MediaSession;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import androidx.compose.ui.platform.StreamAddresses;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.PlayerCallback;

import app.cast.ChromecastPlayer;
import castplayer.CastPlayer;
import castplayer.ConnectionRetry;
import app.player.media.AudioEventListener;
import app.player.media.OnDemandDatabase;
import app.player.media.PositionMarkerList;
import app.player.media.UrlDecorationCallback;
import app.player.media.UrlDecorator;
import notification.NotificationController;

import util.MediaSessionController;
import util.VolumeRouteController;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.freeradio.R;

/**
 * Observers only receive a ConnectionState if setChanged was called just before notifyObservers,
 * which is why onRouteChanged and the markChanged helpers call it first.
 */
public class AimChromecast extends Observable implements CastPlayer, UrlDecorationCallback {

    /**
     * Read only by getInstance when the singleton is first created, so changing it afterwards has
     * no effect.
     */
    public static CastVersionType castVersion = CastVersionType.V2;
    /**
     * Assigned once by getInstance and then returned to every caller. Because the field is typed
     * AimChromecast, the V3 player must be assignable to it.
     */
    public static AimChromecast instance = null;

    public enum CastVersionType {
        V2,
        V3
    }

    /**
     * Holds the last media handed to loadMedia, or the resolved stream when a playlist was
     * unpacked. Each receiver metadata update overwrites it with the receiver's media, and
     * isNewSession reads its custom data.
     */
    public MediaInfo mediaInfo;
    /**
     * Kept so play() can reload the current live stream with the same custom data.
     */
    public JSONObject customData;
    public ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * Set by onConnected and onApplicationConnected, and cleared on suspension or disconnection.
     * The load thread uses it to choose between scheduling a ConnectionRetry and reporting a
     * no-connection error.
     */
    public boolean castConnected = false;

    public VideoCastManager castManager;
    public MediaRouter.RouteInfo selectedRoute;
    public CastListener castListener;
    public MediaRouter mediaRouter;

    /**
     * The load thread reads cancelled between its steps, so that loadMedia or release can stop a
     * superseded load from waiting any longer or sending media.
     */
    public abstract class PendingLoad implements Runnable {
        public boolean cancelled = false;
    }

    public PendingLoad pendingLoad;
    /**
     * Set just before the load thread sends media and cleared once the receiver reports playing,
     * paused or buffering, or the connection drops. While it is set, an idle status is not treated
     * as the end of the media.
     */
    public boolean loadPending;

    public PlayerCallback playerCallback;
    public NotificationController.Builder sessionBuilder;

    /**
     * Last state passed to notifyPlayerState. ProgressTask skips its ticks while this is
     * BUFFERING.
     */
    public StreamingApplication.PlayerState playerState;
    /**
     * Keeps stop() from sending repeated stop commands. It is cleared by an idle status or by
     * resetPlayback. If the stop call throws, it stays set until one of those runs.
     */
    public boolean stopping;

    /**
     * Read once by initialize, so it must be assigned before that call for the namespace to be
     * registered.
     */
    public String namespace;

    public OnDemandDatabase onDemandDatabase;
    public Timer progressTimer;
    /**
     * While true, metadata carrying another session's guid is not reported as a hijack. On each
     * update it becomes isNewSession(), so it stays armed until the receiver shows media stamped
     * with this session's guid.
     */
    public boolean hijackArmed;

    /**
     * Static, so all StateHandler instances share it. Every message gets a new handler, and this
     * field is what lets dispatchEvent drop repeated states.
     */
    public static StreamingApplication.PlayerState lastReportedState;

    public enum ConnectionState {
        DETECTED,
        CONNECTED,
        CAST_DEVICES_PRESENT,
        NO_CAST_DEVICES_PRESENT,
        DISCONNECTED
    }

    /**
     * Set at the end of initialize. isCastAvailable returns it, and release does not clear it.
     */
    public boolean initialized = false;
    /**
     * Position in onDemandItems of the item being played. getVolume also returns it.
     */
    public int currentIndex = 0;
    public ArrayList<OnDemandItem> onDemandItems = null;

    /**
     * When true, skipping past either end of the playlist wraps around. Both playlist setters
     * reset it to false.
     */
    public boolean wrapAround = false;

    /**
     * 5 * 60 * 1000 = 300000 ms is the jump used by reset(). setDefaultTimeout lowers it to 30000.
     */
    public int skipForwardMs = 5 * 60 * 1000;
    /**
     * 15000 ms is the jump back used by resetPlayer(). setStreamTimeout raises it to 30000.
     */
    public int skipBackMs = 15 * 1000;

    /**
     * isLive returns this unless a pre-roll is pending. loadMedia sets it true and
     * onRequestComplete sets it false after its own load, so media from the playlist counts as
     * on-demand and media loaded directly counts as live.
     */
    public boolean mediaLoaded = true;

    /**
     * A random UUID assigned by getInstance. loadMedia writes it into each load's custom data
     * under "session_guid", and isNewSession compares against it.
     */
    public String sessionGuid = null;

    public static CastPlayer getInstance() {
        if (AimChromecast.instance == null) {
            if (castVersion == CastVersionType.V3) {
                instance = new ChromecastPlayer();
            } else {
                instance = new AimChromecast();
            }
            // Each process gets a fresh guid, so media that an earlier run of the app left on the
            // receiver counts as another session.
            instance.setSessionGuid(UUID.randomUUID().toString());
            instance.getSessionGuid();
        }
        return instance;
    }

    /**
     * Sets context and castManager, opens the shared on-demand database, builds the cast
     * configuration, registers the cast consumer and an active-scan route callback, then starts
     * and binds the notification service. Calling it twice adds a second consumer and a second
     * route callback.
     */
    @Override
    public void initialize(MainApplication context, String appId) {

        this.context = context;
        
        // The database helper is a lazily created shared instance. The writable handle is opened
        // only once and is closed and nulled again by release.
        if (OnDemandDatabase.instance == null) {
            OnDemandDatabase.instance = new OnDemandDatabase(context);
        }

        OnDemandDatabase database = OnDemandDatabase.instance;
        onDemandDatabase = database;
        if (database.database == null) {
            database.database = database.getWritableDatabase();
        }

        sessionBuilder = new NotificationController.Builder();

        // A null appId falls back to DEFAULT_APP_ID. The same fallback is applied again when
        // building the route category, so the selector matches the configuration.
        CastConfiguration.Builder builder = new CastConfiguration.Builder(appId == null ? DEFAULT_APP_ID : appId);
        builder.enableCapabilitiesRequirementCheck();
        builder.enableNotification();
        String namespace = this.namespace;
        if (namespace != null) {
            builder.addNamespace(namespace);
        }
        CastConfiguration options = builder.build();

        Context appContext = this.context;
        // The cast manager is a class-wide singleton; later calls reuse the existing manager.
        VideoCastManager manager = VideoCastManager.initialize(appContext, options);
        castManager = manager;
        // The consumer is kept in castListener so release can unregister that exact object.
        castManager.addVideoCastConsumer(castListener = new CastListener());

        // The application object doubles as the PlayerCallback that StateHandler notifies for live
        // states.
        playerCallback = context;
        mediaRouter = MediaRouter.getInstance(this.context);

        String category = CastMediaControlIntent.categoryForCast(appId == null ? DEFAULT_APP_ID : appId);
        if (category == null) {
            throw new IllegalArgumentException("category must not be null");
        }
        ArrayList<String> categories = new ArrayList<>();
        if (!categories.contains(category)) {
            categories.add(category);
        }
        // The selector limits discovered routes to receivers that support this app's control
        // category. The active-scan flag makes the router scan actively for such routes.
        MediaRouteSelector mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategories(categories).build();
        mediaRouter.addCallback(mediaRouteSelector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);

        playerState = StreamingApplication.PlayerState.IDLE;

        // The binder arrives later in serviceConnection, so serviceBound stays false until then.
        // Until that happens, every service-dependent method returns without doing anything.
        Intent intent = new Intent(this.context, AimChromecastService.class);
        // If startService throws IllegalStateException, bindService is skipped as well and
        // serviceBound stays false, but initialization still finishes and initialized becomes
        // true.
        try {
            this.context.startService(intent);
            this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        initialized = true;
    }

    public boolean serviceBound;
    public AimChromecastService service;

    /**
     * On connect, the service is given sessionBuilder as its listener. startService,
     * setServiceClass and sendCustomMessage later read that same builder back through
     * service.listener.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            AimChromecastService.LocalBinder binder = (AimChromecastService.LocalBinder) iservice;
            service = binder.getService();
            service.listener = sessionBuilder;
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };



    /**
     * Remembers the id of the selected route under "last_selected_route". onRouteChanged uses that
     * id to reconnect automatically when the device shows up again.
     */
    public MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Uses the router's current selection rather than the route argument, for both the
            // field and the saved id.
            selectedRoute = router.getSelectedRoute();
            preferences.edit().putString("last_selected_route", router.getSelectedRoute().getId()).apply();
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            AimChromecast.this.onRouteChanged(route);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            AimChromecast.this.onRouteChanged(route);
        }
    };

    /**
     * Selects the route again only when a route id was saved, the "connected" preference is true,
     * the ids match, and the description shows the device is ready or casting. Example: saved id
     * "abc", connected true, route "abc" with description "Now Casting" lowercases to a match, so
     * selectRoute is called. DETECTED is sent in every case.
     */
    private void onRouteChanged (MediaRouter.RouteInfo route) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String cachedRouteId = preferences.getString("last_selected_route", null);
        boolean previouslyConnected = preferences.getBoolean("connected", false);

        if (cachedRouteId != null && previouslyConnected) {

            String routeDescription = route.getDescription();

            if (route.getId().equals(cachedRouteId) && routeDescription != null &&
                    (routeDescription.toLowerCase().contains("ready to cast") || routeDescription.toLowerCase().contains("now casting")) ) {
                // we've found the right device - connect to it
                mediaRouter.selectRoute(route);
            }
        }

        // Without setChanged, notifyObservers would do nothing.
        setChanged();
        notifyObservers(ConnectionState.DETECTED);
    }

    /**
     * Together with pendingPosition, stores the arguments of a request held back while a pre-roll
     * plays. handleRemoteState replays them once the pre-roll ends.
     */
    public boolean pendingLive;
    public int pendingPosition;

    /**
     * True from the moment loadMedia swaps in a pre-roll until the receiver goes idle after it. It
     * forces isLive true and enables the progress timer and quartile events.
     */
    public boolean preRollPending = false;
    /**
     * Moves forward one step at a time through STARTED, 1ST_QUARTILE, MIDPOINT and 3RD_QUARTILE,
     * and goes back to IDLE when the pre-roll is complete.
     */
    public StreamingApplication.PlayerState preRollState = StreamingApplication.PlayerState.IDLE;

    /**
     * Keeps a reference to the caller's list rather than a copy. An index at or past the end falls
     * back to 0: with 3 items, index 5 becomes 0. A negative index is stored unchanged.
     */
    @Override
    public void setPlaylist(ArrayList<OnDemandItem> onDemandItems, final int index) {
        this.onDemandItems = onDemandItems;
        currentIndex = index;
        if (index >= onDemandItems.size()) {
            currentIndex = 0;
        }
        wrapAround = false;
    }

    /**
     * Set by setMediaId. The next loadMedia plays this URL first and holds back the requested
     * media in pendingMediaInfo and pendingCustomData.
     */
    public String pendingMediaId = null;
    public MediaInfo pendingMediaInfo = null;
    public JSONObject pendingCustomData = null;

    /**
     * Copy-on-write, so StateHandler can iterate it on the main thread while other threads add or
     * remove listeners.
     */
    public final CopyOnWriteArrayList<AudioEventListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onUrlDecorated(String url) {

    }

    @Override
    public void onUrlDecorationFailed(String url) {

    }

    @Override
    public void setUrlDecorator(UrlDecorator urlDecorator) {

    }

    /**
     * Changes the forward jump used by reset() from the 5-minute default to 30 seconds.
     */
    @Override
    public void setDefaultTimeout() {
        skipForwardMs = 30 * 1000;
    }

    /**
     * Changes the backward jump used by resetPlayer() from 15 to 30 seconds.
     */
    @Override
    public void setStreamTimeout() {
        skipBackMs = 30 * 1000;
    }

    @Override
    public void addAudioEventListener(AudioEventListener listener) {
        // Adding the same listener twice has no effect, so each listener receives every event only
        // once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    @Override
    public void removeAudioEventListener(AudioEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * The menu must contain the media route item, and its action provider must be a
     * MediaRouteActionProvider for the cast to work. The provider then uses the cast manager's own
     * route selector.
     */
    @Override
    public void setUpMediaRouteButton(Menu menu) {
        VideoCastManager manager = castManager;
        if (manager != null && menu != null) {
            MenuItem item = menu.findItem(R.id.media_route_menu_item);
            ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setRouteSelector(manager.getMediaRouteSelector());
        }
    }

    /**
     * Stops the receiver application. The hijack handling in CastListener calls it.
     */
    @Override
    public void stopApp() {
        if (castManager == null) {
            return;
        }
        castManager.stopApplication();
    }

    /**
     * Cancels the playback notification through postPlaybackUpdate, on the main thread.
     */
    @Override
    public void dismissNotification() {
        postPlaybackUpdate();
    }

    @Override
    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

    /**
     * Cancels any pending load first, so the load thread cannot send media after teardown. It then
     * drops the notification, unbinds the service, unregisters the cast consumer, stops the
     * progress timer and closes the database. An exception in any step skips the steps after it.
     */
    @Override
    public void release() {
        try {
            if (pendingLoad != null) {
                pendingLoad.cancelled = true;
            }
            if (serviceBound) {
                NotificationController notificationHelper = service.notificationHelper;
                if (notificationHelper != null) {
                    // Uses the same notification id that postPlaybackUpdate cancels.
                    notificationHelper.cancel(12345678);
                }
                context.unbindService(serviceConnection);
                serviceBound = false;
            }
            if (castManager != null) {
                castManager.removeVideoCastConsumer(castListener);
            }
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            if (onDemandDatabase != null) {
                SQLiteClosable db = onDemandDatabase.database;
                if (db != null) {
                    db.close();
                    onDemandDatabase.database = null;
                }
                onDemandDatabase = null;
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public void setStreamMarkers(PositionMarkerList s) {
        onDemandMarkers = s;
    }

    /**
     * Returns null before initialize and after release, because the database reference is null
     * then.
     */
    @Override
    public OnDemandInfo getOnDemandInfo(String id) {
        if (onDemandDatabase != null) {
            return onDemandDatabase.getOnDemandInfo(id);
        }
        return null;
    }

    /**
     * Only acts once the service is bound. A cached logo is shown at once; otherwise
     * ArtworkLoadTask fetches it in the background. The media session is refreshed either way.
     */
    @Override
    public void setStreamInfo(String logoUrl, String station, String on_air) {
        if (serviceBound) {
            service.defaultArtwork = R.drawable.status;
            service.title = station;
            service.subtitle = on_air;
            Bitmap bitmap = service.imageCache.getBitmap(logoUrl);
            if (bitmap != null) {
                service.currentArtwork = bitmap;
                service.artwork = bitmap;
            } else {
                service.new ArtworkLoadTask().execute(new String[]{logoUrl});
            }
            service.updateMediaSession();
        }
    }

    /**
     * Rebuilds the notification from the service's stored artwork and titles plus the current
     * playing and paused flags. notifyPlayerState calls it on every state change, and
     * getInstance() returns this same singleton.
     */
    @Override
    public void resetState() {
        if (serviceBound) {
            if (getInstance().isCastAvailable()) {
                NotificationController notificationHelper = service.notificationHelper;
                if (notificationHelper != null) {
                    notificationHelper.update(service.defaultArtwork, service.currentArtwork, null, service.title, service.subtitle,
                            getInstance().isPlaying(), getInstance().isPaused());
                }
                service.updateMediaSession();
            }
        }
    }

    /**
     * Builds a non-ongoing notification from the shared builder using streamMarkers, with autoPlay
     * taken from fromBackground. It needs both a bound service and the builder handed over in
     * serviceConnection.
     */
    @Override
    public void startService(final Class clazz, boolean fromBackground) {
        if (serviceBound) {
            NotificationController.Builder builder = service.listener;
            if (builder != null) {
                builder.service = service;
                builder.markers = streamMarkers;
                builder.autoPlay = fromBackground;
                builder.ongoing = false;
                service.notificationHelper = builder.build(service, clazz);
            }
        }
    }

    /**
     * Returns the manager's idle reason, or 0 when there is no manager. handleRemoteState uses it
     * to decide whether to move on to the next item.
     */
    public int getRemoteState() {
        if (castManager == null) {
            return 0;
        }
        return castManager.getIdleReason();
    }

    public PositionMarkerList streamMarkers;
    public PositionMarkerList onDemandMarkers;

    /**
     * Builds the notification with onDemandMarkers and switches it to service mode. autoPlay and
     * ongoing are not set here, so the shared builder keeps whatever values an earlier call left
     * in it.
     */
    @Override
    public void setServiceClass(final Class clazz) {
        if (serviceBound) {
            NotificationController.Builder builder = service.listener;
            if (builder != null) {
                builder.service = service;
                builder.markers = onDemandMarkers;
                (service.notificationHelper = builder.build(service, clazz)).serviceMode = true;
            }
        }
    }

    /**
     * This is the same builder object the bound service holds as its listener.
     */
    @Override
    public NotificationController.Builder getRouteInfo() {
        return sessionBuilder;
    }

    @Override
    public void setMediaCallback(PositionMarkerList callback) {
        // Stored as streamMarkers, which startService passes to the notification builder.
        streamMarkers = callback;
    }

    /**
     * Builds the notification like setServiceClass, using onDemandMarkers and service mode, but
     * also sets autoPlay from the last argument and marks it non-ongoing.
     */
    @Override
    public void sendCustomMessage(Class clazz, String namespace, Object payload, boolean ignore) {
        if (serviceBound) {
            NotificationController.Builder builder = service.listener;
            if (builder != null) {
                builder.service = service;
                builder.markers = onDemandMarkers;
                builder.autoPlay = ignore;
                builder.ongoing = false;
                (service.notificationHelper = builder.build(service, clazz)).serviceMode = true;
            }
        }
    }

    /**
     * The URL given here is played as a pre-roll by the next loadMedia call, and clearing
     * preRollPending resets any earlier pre-roll flag.
     */
    @Override
    public void setMediaId(String value) {
        pendingMediaId = value;
        preRollPending = false;
    }

    /**
     * Either swaps the request for a pre-roll, keeping it for later, or cancels any earlier load,
     * stops the receiver and starts a PendingLoad thread. That thread resolves playlists, waits
     * for the receiver to go idle, then sends the media.
     */
    @Override
    public void loadMedia(final MediaInfo mediaInfo, final boolean live, final int position, final JSONObject customData) {

        // Returns silently without a manager or connection, or when customData is null. So play()
        // does nothing when no custom data was stored.
        if (castManager == null || !isConnected() || customData == null) {
            return;
        }

        try {
            // Writes the guid into the caller's own JSONObject. isNewSession later recognises
            // media carrying it as this session's.
            customData.put("session_guid", sessionGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pendingMediaId != null) {
            // play the pre-roll first; the requested media is kept until it has finished

            try {
                // Replaces the playlist with a single item built from the pre-roll URL. Title,
                // subtitle and first image come from the requested media, so the notification
                // shows them during the pre-roll.
                onDemandItems = new ArrayList<>();
                OnDemandItem onDemandItem = new OnDemandItem();
                onDemandItems.add(onDemandItem);
                onDemandItem.id = pendingMediaId;

                MediaMetadata mediaMetadata = mediaInfo.getMetadata();
                if (mediaMetadata != null) {

                    onDemandItem.title = mediaMetadata.getString("com.google.android.gms.cast.metadata.TITLE");
                    onDemandItem.description = mediaMetadata.getString("com.google.android.gms.cast.metadata.SUBTITLE");
                    List images = mediaMetadata.getImages();
                    if (images != null && images.size() > 0) {
                        onDemandItem.imageUrl = ((WebImage) mediaInfo.getMetadata().getImages().get(0)).getUrl().toString();
                    }
                }

                // Both quality URLs point to the pre-roll, and its type is always set to
                // audio/mp3.
                onDemandItem.hqUrl = onDemandItem.lqUrl = pendingMediaId;
                onDemandItem.mimeType = "audio/mp3";

                // Must be cleared before onRequestComplete, which calls loadMedia again. Otherwise
                // that nested call would take this branch once more instead of loading the
                // pre-roll.
                pendingMediaId = null;
                preRollPending = true;
                pendingMediaInfo = mediaInfo;
                pendingCustomData = customData;
                pendingLive = live;
                pendingPosition = position;

                // currentIndex is not changed here, but onRequestComplete falls back to 0 when it
                // is past the end of the one-item list.
                onRequestComplete(position, customData);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            this.customData = customData;

            this.mediaInfo = mediaInfo;

            // Cancelling tells an earlier load thread that is still polling or about to load to
            // give up, so only the newest request reaches the receiver.
            if (pendingLoad != null) {
                pendingLoad.cancelled = true;
            }

            // mediaInfo now holds the new request, stamped with this session's guid, so this
            // normally arms the hijack guard. The receiver's metadata may still show the previous
            // media for a while.
            if (!isNewSession()) {
                hijackArmed = true;
            }

            // Stopping first is what lets the load thread's idle wait finish.
            stop();

            // Runs on its own thread because it can fetch a playlist over the network, probe a
            // content type and sleep while polling.
            pendingLoad = new PendingLoad() {
                @Override
                public void run() {
                    try {
                        String url;
                        String contentType = null;
                        try {
                            // With live false, nothing is sent to the receiver: the thread reports
                            // PLAYING when media is already loaded there, or STOPPED otherwise.
                            if (!live) {
                                if (castManager.isRemoteMediaLoaded()) {
                                    notifyPlayerState(StreamingApplication.PlayerState.PLAYING, "", null);
                                    return;
                                }
                                resetPlayback();
                                return;
                            }

                            notifyPlayerState(StreamingApplication.PlayerState.BUFFERING, "", null);

                            // Try to get actual stream URL if this is a playlist
                            if (mediaInfo.getContentType().equals("audio/x-scpls") || mediaInfo.getContentId().endsWith(".m3u") || mediaInfo.getContentId().endsWith(".pls")) {

                                // attempt to resolve an actual stream
                                Iterator iterator = StreamAddresses.playlistEntries(mediaInfo.getContentId()).iterator();
                                if (iterator.hasNext()) {
                                    url = (String) iterator.next();
                                    try {
                                        contentType = new URL(url).openConnection().getContentType();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    MediaInfo.Builder streamInfo = new MediaInfo.Builder(url);
                                    streamInfo.setContentType(contentType);
                                    int streamType = mediaInfo.getStreamType();
                                    // The stream type is copied from the original media. Values
                                    // outside -1 to 2 are rejected, and the general catch below
                                    // reports that as an unknown error.
                                    if (streamType < -1 || streamType > 2) {
                                        throw new IllegalArgumentException("invalid stream type");
                                    }
                                    streamInfo.setStreamType(streamType);
                                    streamInfo.setMetadata(mediaInfo.getMetadata());
                                    streamInfo.setCustomData(mediaInfo.getCustomData());
                                    // Writes to the field, not the parameter, so the resolved
                                    // stream is what gets loaded. Metadata and custom data,
                                    // including the guid, are carried over.
                                    AimChromecast.this.mediaInfo = streamInfo.build();
                                }
                            }

                            // wait for the receiver to become idle before loading
                            while (castManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_IDLE && !cancelled) {
                                // Polls every 250 ms. Cancelling the load ends the loop without
                                // loading anything.
                                Thread.sleep(250);
                            }

                            if (!cancelled) {
                                // Set before the load is sent, so an idle status seen during the
                                // switch is not taken as the end of the media.
                                loadPending = true;
                                // Loads with autoplay on, starting at the requested position.
                                castManager.loadMedia(AimChromecast.this.mediaInfo, true, position, customData);
                            }
                            return;

                        } catch (NoConnectionException e) {
                            e.printStackTrace();
                            // If the device was connected, a ConnectionRetry is posted on the main
                            // thread; otherwise a no-connection error is reported. Either way
                            // playback is reset to STOPPED.
                            if (castConnected) {
                                new Handler(Looper.getMainLooper()).post(new ConnectionRetry(AimChromecast.this));
                            } else {
                                reportError(R.string.chromecast_no_connection);
                            }
                            resetPlayback();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any other failure, including an invalid stream type, is reported as an
                        // unknown error and resets playback.
                        reportError(R.string.chromecast_unknown_exception);
                        resetPlayback();
                    }
                }
            };

            new Thread(pendingLoad).start();

        }
        // This also runs after the pre-roll branch, so mediaLoaded ends up true even though the
        // nested onRequestComplete set it false.
        mediaLoaded = true;
    }

    // true when the receiver is playing media started by another session
    private boolean isNewSession() {
        boolean newSession = false;
        // Example: custom data with session_guid "x" while sessionGuid is "y" gives true. A
        // missing key, null custom data or null mediaInfo all give false.
        if (mediaInfo != null) {
            JSONObject customData = mediaInfo.getCustomData();
            if (customData != null && customData.has("session_guid")) {
                try {
                    String remoteSessionGuid = customData.getString("session_guid");
                    if (remoteSessionGuid != null && !remoteSessionGuid.equals(sessionGuid)) {
                        newSession = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return newSession;
    }

    @Override
    public void setOnDemandItems(OnDemandItem[] onDemandItems) {
        // The array is copied into a new list, so later changes to the array do not affect the
        // playlist, and playback restarts from the first item.
        this.onDemandItems = new ArrayList<>(Arrays.asList(onDemandItems));
        currentIndex = 0;
        if (this.onDemandItems.size() <= 0) {
            currentIndex = 0;
        }
        wrapAround = false;
    }

    @Override
    public void togglePlayback() {
        // Live streams and pre-rolls cannot be paused this way, and nothing is sent unless the
        // receiver is paused or playing.
        if (!isReady() || isLive()) {
            return;
        }

        try {
            if (isPlaying()) {
                castManager.pause();
            }
            else {
                castManager.play();
            }
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        } catch (CastException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void stop() {
        // Only a ready receiver gets a stop. stopping blocks repeated stops until the idle status
        // or resetPlayback clears it.
        if (isReady() && !stopping) {
            try {
                stopping = true;
                castManager.stop();
            } catch (CastException e) {
                e.printStackTrace();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPreRollPending() {
        return preRollPending;
    }

    @Override
    public boolean isLive() {
        // A pre-roll always counts as live. Otherwise the result is mediaLoaded, which
        // onRequestComplete leaves false for playlist items.
        if (isPreRollPending()) {
            return true;
        }
        return mediaLoaded;
    }

    @Override
    public void seekTo(int positionMs) {
        // Seeking is ignored for live streams and pre-rolls, and when the receiver is not paused
        // or playing.
        if (!isReady() || isLive()) {
            return;
        }
        try {
            castManager.seek(positionMs);
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * For live media, this reloads the stored stream from position 0. For on-demand media, it
     * resumes only when paused; an idle on-demand receiver is left alone.
     */
    @Override
    public void play() {
        if (!isConnected()) {
            return;
        }
        if (isLive()) {
            if (mediaInfo != null) {
                loadMedia(mediaInfo, true, 0, customData);
            }
        } else if (isPaused()) {
            try {
                castManager.play();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            } catch (CastException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        // Reports CLOSE through the normal state path, so nothing is sent while disconnected.
        notifyPlayerState(StreamingApplication.PlayerState.CLOSE, "", null);
    }

    @Override
    public void setChannel(String value) {
        if (!serviceBound) {
            return;
        }
        // While playing, this updates the channel on the existing notification. Otherwise the
        // notification is cancelled.
        if (isPlaying()) {
            NotificationController notificationHelper = service.notificationHelper;
            if (notificationHelper != null) {
                notificationHelper.channel = value;
                notificationHelper.refresh();
            }
        } else {
            postPlaybackUpdate();
        }
    }

    /**
     * Posts to the main looper, so the load thread and the timer can call it. serviceBound is
     * checked when the runnable runs, not when it is posted.
     */
    public final void postPlaybackUpdate() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (serviceBound) {
                    NotificationController notificationHelper = service.notificationHelper;
                    if (notificationHelper != null) {
                        notificationHelper.cancel(12345678);
                    }
                }
            }
        });
    }

    /**
     * Returns the receiver's media duration in milliseconds. Integer.MAX_VALUE means not ready,
     * live outside a pre-roll, or no media; -1 means the connection failed. ProgressTask and reset
     * treat this value as the length of the media.
     */
    @Override
    public int getPosition() {
        if (!isReady() || (isLive() && !isPreRollPending()) || mediaInfo == null) {
            return Integer.MAX_VALUE;
        }
        try {
            return (int) castManager.getMediaDuration();
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the receiver's current playback position in milliseconds, or 0 when not ready, live
     * outside a pre-roll, or on a connection failure.
     */
    @Override
    public int getDuration() {
        if (!isReady() || (isLive() && !isPreRollPending())) {
            return 0;
        }
        try {
            return (int) castManager.getCurrentMediaPosition();
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * For live media this only reports NEXT and leaves the choice to listeners. For on-demand
     * media it advances the index and loads the new item from position 0.
     */
    public void skipForward() {

        try {

            if (isLive()) {
                notifyPlayerState(StreamingApplication.PlayerState.NEXT, "", null);
            } else {
                int index = -1;

                // Example: 3 items at index 2 with wrapAround false leaves -1, so nothing happens.
                // With wrapAround true the index becomes 0.
                if (currentIndex < onDemandItems.size() - 1) {
                    index = currentIndex + 1;
                } else if (wrapAround && currentIndex == onDemandItems.size() - 1) {
                    index = 0;
                }
                // Stops a one-item wrap-around from reloading the same item: index 0 of 1 would
                // wrap back to 0.
                if (index == currentIndex) {
                    index = -1;
                }
                if (index > -1) {
                    currentIndex = index;

                    // NEXT and STOPPED are reported before the new item is loaded, with empty
                    // custom data.
                    notifyPlayerState(StreamingApplication.PlayerState.NEXT, "", null);
                    notifyPlayerState(StreamingApplication.PlayerState.STOPPED, "", null);

                    onRequestComplete(0, new JSONObject());
                }
            }

        } catch (Exception ex) {
            // A null playlist, or a failure while loading, is caught here.
            ex.printStackTrace();
        }

    }

    @Override
    public void next() {
        skipForward();
    }

    /**
     * Jumps forward by skipForwardMs or moves to the next item. Example: at 120000 ms with the
     * 300000 ms default, the target is 420000. A media length of 1800000 ms gives a seek; a length
     * of 400000 ms gives next().
     */
    @Override
    public void reset() {
        if (!isReady() || isLive()) {
            return;
        }
        try {
            long position = getDuration() + skipForwardMs;
            if (position < getPosition()) {
                seekTo((int)position);
            } else {
                next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps back by skipBackMs, never going below 0. Example: at 10000 ms with the 15000 ms
     * default, the target -5000 becomes a seek to 0.
     */
    @Override
    public void resetPlayer() {
        if (!isReady() || isLive()) {
            return;
        }
        try {
            long position = getDuration() - skipBackMs;
            if (position > 0) {
                seekTo((int)position);
            } else {
                seekTo(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors skipForward. Example: at index 0 of 4 items with wrapAround true, playback moves to
     * index 3; without wrapAround it stays put.
     */
    public void skipBackward() {

        try {
            if (isLive()) {
                notifyPlayerState(StreamingApplication.PlayerState.PREVIOUS, "", null);
            } else {

                int index = -1;

                if (currentIndex > 0) {
                    index = currentIndex - 1;
                } else if (wrapAround && currentIndex == 0) {
                    index = onDemandItems.size() - 1;
                }
                if (index == currentIndex) {
                    index = -1;
                }
                if (index > -1) {
                    currentIndex = index;

                    notifyPlayerState(StreamingApplication.PlayerState.PREVIOUS, "", null);
                    notifyPlayerState(StreamingApplication.PlayerState.STOPPED, "", null);

                    onRequestComplete(0, new JSONObject());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void previous() {
        skipBackward();
    }

    /**
     * Receiver application id used whenever initialize receives a null appId.
     */
    private static final String DEFAULT_APP_ID = "CC1AD845";

    @Override
    public int getVolume() {
        // Returns the playlist position held in currentIndex.
        return currentIndex;
    }

    @Override
    public String getSessionGuid() {
        return sessionGuid;
    }

    @Override
    public boolean isCastAvailable() {
        // Becomes true once initialize has run and stays true after release.
        return initialized;
    }

    @Override
    public boolean isIdle() {
        // Idle means connected with no loaded remote media and not paused. isPaused is never true
        // for live media, so a live stream counts as idle only when nothing is loaded.
        if (!isConnected()) {
            return false;
        }
        return !isPlaying() && !isPaused();
    }

    @Override
    public boolean isLoading() {
        // Only live media or a pre-roll can count as loading, and only while the receiver reports
        // loaded media.
        if (!isLive()) {
            return false;
        }
        return isPlaying();
    }

    @Override
    public boolean isOnDemandPlaying() {
        if (isLive()) {
            return false;
        }
        return isPlaying();
    }

    @Override
    public boolean isConnected() {
        if (castManager == null) {
            return false;
        }
        return castManager.isConnected();
    }

    /**
     * Always false for live media and pre-rolls, because live streams have no paused state here.
     */
    @Override
    public boolean isPaused() {
        if (!isReady() || isLive()) {
            return false;
        }
        try {
            castManager.checkConnectivity();
            return castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PAUSED;
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
            return false;
        } catch (NoConnectionException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (!isReady()) {
            return false;
        }
        try {
            // Relies on the companion library's loaded-media check rather than the exact player
            // status.
            return castManager.isRemoteMediaLoaded();
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ready only while connected and the receiver is paused or playing. Idle or
     * buffering count as not ready, which blocks seeks, pause and stop.
     */
    public boolean isReady() {

        if (!isConnected()) {
            return false;
        }
        try {
            // checkConnectivity throws when the link is down, and each exception makes this return
            // false.
            castManager.checkConnectivity();
            // ready when the receiver is paused or playing
            if (castManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_PAUSED && !castManager.isRemoteMediaLoaded()) {
                return false;
            }
            return true;
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds the receiver request for onDemandItems[currentIndex]. Its metadata holds media_id,
     * title, subtitle, any custom entries and the image, and it is sent through loadMedia. Passing
     * live true makes the load thread send it; mediaLoaded is then set false to mark it on-demand.
     */
    @Override
    public void onRequestComplete(int positionMs, JSONObject prevPlaybackInfo) {

        if (!isConnected()) {
            return;
        }

        // An index past the end falls back to 0: 2 items at index 4 loads item 0.
        if (currentIndex >= onDemandItems.size()) {
            currentIndex = 0;
        }
        try {

            OnDemandItem onDemandItem = onDemandItems.get(currentIndex);
            String url = onDemandItem.remoteUrlForChromecast;
            MediaMetadata mediaMetadata = new MediaMetadata(0);

            // ProgressTask reads media_id back to save the playback position under the item's id.
            mediaMetadata.putString("media_id", onDemandItem.id);

            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", onDemandItem.title);
            mediaMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", onDemandItem.description);

            JSONObject customData;

            // The item's own custom data takes precedence over prevPlaybackInfo. loadMedia then
            // writes the session guid into that same object.
            if (onDemandItem.chromecastCustomData != null) {
                customData = onDemandItem.chromecastCustomData;
                try {
                    customData.toString(2);
                } catch (Exception ex) {
                }
            } else {
                customData = prevPlaybackInfo;
            }

            if (onDemandItem.chromecastCustomMetadata != null) {
                onDemandItem.chromecastCustomMetadata.toString();
                // Each entry is copied into the metadata and removed from the item's map, so the
                // map is empty once this item has been loaded.
                Iterator<Map.Entry<String, String>> it = onDemandItem.chromecastCustomMetadata.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = it.next();
                    mediaMetadata.putString(pair.getKey(), pair.getValue());
                    it.remove();
                }
            }

            if (onDemandItem.imageUrl != null) {
                // The 0 width and height mean the image size is not given.
                mediaMetadata.addImage(new WebImage(Uri.parse(onDemandItem.imageUrl), 0, 0));
            }

            // Prefers the cast-specific URL and falls back to the high-quality URL.
            String remoteUrl = onDemandItem.remoteUrlForChromecast != null ? onDemandItem.remoteUrlForChromecast : onDemandItem.hqUrl;
            MediaInfo.Builder mediaInfo = new MediaInfo.Builder(remoteUrl);

            // A null type becomes "". Any type containing "x-mpegurl" is normalised, so
            // "audio/x-mpegurl" becomes "application/x-mpegurl".
            String mimeType = onDemandItem.mimeType != null ? onDemandItem.mimeType : "";
            if (mimeType.toLowerCase().contains("x-mpegurl")) {
                mimeType = "application/x-mpegurl";
            }

            mediaInfo.setContentType(mimeType);
            mediaInfo.setStreamType(1);
            mediaInfo.setMetadata(mediaMetadata);
            mediaInfo.setCustomData(customData);

            // live true is needed so the PendingLoad thread actually sends this media instead of
            // only reporting status.
            loadMedia(mediaInfo.build(), true, positionMs, customData);

            mediaLoaded = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops the update when disconnected, and drops everything except CHROMECAST_HIJACK while the
     * receiver's media belongs to another session. It then records the state, refreshes the
     * notification and posts a Bundle with state, live and error, plus any extra data, to the main
     * thread.
     */
    public void notifyPlayerState(StreamingApplication.PlayerState state, String error, Bundle additionalData) {

        if (!isConnected()) {
            return;
        }

        if (state != StreamingApplication.PlayerState.CHROMECAST_HIJACK && isNewSession()) {
            return;
        }

        playerState = state;
        resetState();

        // A new handler is made for each message. It holds only weak references, so it does not
        // keep the callback or the listener list alive.
        Message msg = new StateHandler(
                Looper.getMainLooper(),
                playerCallback,
                listeners).obtainMessage();

        Bundle data = new Bundle();
        // The state travels as its integer value; StateHandler turns it back into an enum with
        // valueOf.
        data.putInt("state", StreamingApplication.PlayerState.getValue(state));
        data.putBoolean("live", isLive());
        data.putString("error", error);

        if (additionalData != null) {
            data.putAll(additionalData);
        }

        msg.setData(data);
        msg.sendToTarget();
    }

    private void reportError(int errorMessageResource) {
        // Reports ERROR with the resource's text, or "" when there is no context, then asks the
        // receiver to stop.
        notifyPlayerState(StreamingApplication.PlayerState.ERROR, context == null ? "" : context.getString(errorMessageResource), null);
        stop();
    }

    public void refreshRemoteState() {
        if (castManager == null) {
            return;
        }
        // The raw playback status goes straight to handleRemoteState.
        handleRemoteState(castManager.getPlaybackStatus());
    }

    public final class CastListener extends VideoCastConsumerImpl {

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            refreshRemoteState();
        }

        @Override
        public void onMediaLoadResult(int statusCode) {
            // Any non-zero load result is reported as an unsupported format and stops playback.
            if (statusCode != 0) {
                reportError(R.string.chromecast_unsupported_format);
            }
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            try {

                // From here on, isNewSession checks the receiver's current media rather than the
                // last request.
                mediaInfo = castManager.getRemoteMediaInformation();

                // another session took over the receiver
                if (isNewSession()) {
                    // When unarmed, media from another session is reported as CHROMECAST_HIJACK
                    // and the receiver application is stopped. Example: another phone casts while
                    // this one plays, so the guids differ and hijackArmed is false.
                    if (!hijackArmed) {
                        notifyPlayerState(StreamingApplication.PlayerState.CHROMECAST_HIJACK, "", null);
                        stopApp();
                        return;
                    }
                }

                if (hijackArmed) {
                    // Stays armed only while the receiver still shows another session's media, and
                    // disarms once this session's guid appears.
                    hijackArmed = isNewSession();
                }

            } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected() {
            // Puts the media session back on local playback, so volume is no longer routed to the
            // cast device.
            MediaSessionCompat mediaSession = MediaSessionController.getInstance(MainApplication.instance).session;
            if (mediaSession != null) {
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setLegacyStreamType(3);
                ((MediaSession) mediaSession.getMediaSession()).setPlaybackToLocal(builder.build());
            }
        }

        @Override
        public void onConnectivityRecovered() {
            // markChangedSessionConnected must run before notifyObservers, or observers would not
            // receive CONNECTED.
            postPlaybackUpdate();
            markChangedSessionConnected();
            notifyObservers(ConnectionState.CONNECTED);
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {

            // Saving "connected" allows onRouteChanged to reconnect to this route automatically
            // later.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("connected", true).apply();
            connectionState = AimChromecast.ConnectionState.CONNECTED;
            postPlaybackUpdate();
            MediaRouter.RouteInfo route = selectedRoute;
            if (route == null && castManager != null) {
                route = null;
            }
            // With a selected route, the media session switches to remote playback using that
            // route's volume provider, so volume changes go to the receiver.
            if (route != null) {
                MediaSessionController controller = MediaSessionController.getInstance(MainApplication.instance);
                VolumeRouteController volumeController = new VolumeRouteController(route);
                MediaSessionCompat mediaSession = controller.session;
                if (mediaSession != null) {
                    ((MediaSession) mediaSession.getMediaSession()).setPlaybackToRemote((VolumeProvider) volumeController.getVolumeProvider());
                }
            }

            markChangedSessionStarted();

            // The state is sent before castConnected is set, so an observer that reads
            // castConnected during this callback still sees the previous value.
            notifyObservers(connectionState);
            castConnected = true;
        }

        @Override
        public void onConnectionSuspended(int cause) {

            // Reports an unexpected disconnect, then resets to STOPPED, which notifyPlayerState
            // may drop if the connection is already gone.
            notifyPlayerState(StreamingApplication.PlayerState.ERROR, context == null ? "" : context.getString(R.string.unexpected_chromecast_disconnect), null);
            resetPlayback();

            castConnected = false;
            loadPending = false;
        }

        @Override
        public void onDisconnectionReason(int status) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Only status 1 leaves automatic reconnection enabled; every other status clears the
            // "connected" preference.
            if (status == 1) {
                preferences.edit().putBoolean("connected", true).apply();
            } else {
                preferences.edit().putBoolean("connected", false).apply();
            }

            resetPlayback();

            connectionState = AimChromecast.ConnectionState.DISCONNECTED;
            markChangedSessionEnded();
            notifyObservers(connectionState);

            postPlaybackUpdate();

            castConnected = false;
            loadPending = false;

        }

        @Override
        public void onApplicationDisconnected(int status) {
            resetPlayback();
        }

        @Override
        public void onDataMessageReceived(String cloudCastMetadata) {
            Bundle data = new Bundle();
            // The raw message text travels to listeners under "metadata_chromecast" with a
            // METADATA state, which dispatchEvent never drops as a duplicate.
            data.putString("metadata_chromecast", cloudCastMetadata);
            notifyPlayerState(StreamingApplication.PlayerState.METADATA, "", data);
        }

        @Override
        public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
        }

        @Override
        public void onCastAvailabilityChanged(boolean routeAvailable) {
            // Marking the change first makes sure both availability states reach observers.
            markChangedDevicesChanged();
            if (routeAvailable) {
                notifyObservers(ConnectionState.CAST_DEVICES_PRESENT);
            } else {
                notifyObservers(ConnectionState.NO_CAST_DEVICES_PRESENT);
            }
        }

        @Override
        public void onFailed(int errorCode, int cloudCastStatusCode) {
            reportError(errorCode);
        }

        @Override
        public void onConnected() {
            castConnected = true;
            // Arming here means media that another session already has on the receiver is not
            // reported as a hijack when this device connects.
            hijackArmed = true;
        }
    }

    /**
     * Assigned in initialize. The preference lookups in the route and cast callbacks need it to be
     * set.
     */
    public Context context;

    /**
     * These helpers only call setChanged, so the notifyObservers call that follows each of them
     * actually delivers.
     */
    private void markChangedSessionStarted() {
        setChanged();
    }

    private void markChangedSessionEnded() {
        setChanged();
    }

    private void markChangedSessionConnected() {
        setChanged();
    }

    private void markChangedDevicesChanged() {
        setChanged();
    }

    /**
     * Cancels progress updates, clears the stop guard so a later stop() can run, and reports
     * STOPPED.
     */
    private void resetPlayback() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        stopping = false;
        notifyPlayerState(StreamingApplication.PlayerState.STOPPED, "", null);
    }

    /**
     * Static, so it keeps no reference to the player. It delivers state Bundles on the main thread
     * to the callback and the listeners.
     */
    public static final class StateHandler extends Handler {

        public final WeakReference<PlayerCallback> callbackRef;
        public final WeakReference<PlayerCallback> playerRef;
        public final WeakReference<CopyOnWriteArrayList<AudioEventListener>> listenersRef;

        public StateHandler(final Looper looper, PlayerCallback player, CopyOnWriteArrayList<AudioEventListener> listeners) {
            super(looper);
            this.callbackRef = new WeakReference<>(player);
            this.playerRef = new WeakReference<>(null);
            this.listenersRef = new WeakReference<>(listeners);
        }

        @Override
        public final void handleMessage(Message msg) {
            try {
                Bundle data = msg.getData();
                if (data == null) {
                    return;
                }
                // Reads back the integer state written by notifyPlayerState and converts it to the
                // enum.
                StreamingApplication.PlayerState playbackState = StreamingApplication.PlayerState.valueOf(((Integer) data.getSerializable("state")).intValue());
                String message = (String) data.get("error");

                // The PlayerCallback is told only about live states. It receives showError as well
                // when the state is ERROR.
                if (callbackRef != null && callbackRef.get() != null && data.getBoolean("live", false)) {
                    callbackRef.get().onStateChanged(playbackState);
                    if (playbackState == StreamingApplication.PlayerState.ERROR) {
                        callbackRef.get().showError(message);
                    }
                }
                if (playerRef != null && playerRef.get() != null && !data.getBoolean("live", false)) {
                    playerRef.get().onStateChanged(playbackState);
                    if (playbackState == StreamingApplication.PlayerState.ERROR) {
                        playerRef.get().showError(message);
                    }
                }

                // Every state, live or not, goes on to the listeners, subject to the duplicate
                // filter.
                dispatchEvent(playbackState, data.getBoolean("live", false), data);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public final void dispatchEvent(StreamingApplication.PlayerState playbackState, boolean live, Bundle data) {

            // A repeated state is dropped unless it is PROGRESS or METADATA. Example: PLAYING
            // followed by PLAYING sends only one event, while PROGRESS is sent on every tick.
            if (lastReportedState != playbackState || playbackState == StreamingApplication.PlayerState.PROGRESS || playbackState == StreamingApplication.PlayerState.METADATA) {

                lastReportedState = playbackState;

                AudioEvent audioEvent = new AudioEvent(this, playbackState, live ? AudioEvent.AudioType.LIVE : AudioEvent.AudioType.ON_DEMAND, data);

                for (AudioEventListener listener : listenersRef.get()) {
                    if (listener != null) {
                        listener.audioEventReceived(audioEvent);
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer thread every second, starting 100 ms after scheduling. It reports
     * progress, moves pre-roll quartiles forward and saves the position of playing media.
     */
    public final class ProgressTask extends TimerTask {

        @Override
        public void run() {
            if (playerState == StreamingApplication.PlayerState.BUFFERING) {
                return;
            }
            if (!isConnected()) {
                return;
            }

            // The media length comes from getPosition and the playhead from getDuration. Example:
            // 200000 ms long at 60000 ms gives a ratio of 0.3 and 30 percent.
            int duration = getPosition();
            if (duration > 0) {
                try {
                    int position = getDuration();
                    float ratio = position / (float)duration;
                    int progressPercentage = (int) (ratio * 100);

                    Bundle data = new Bundle();
                    data.putInt("bufferedPercent", 0);
                    data.putInt("progressPercent", progressPercentage);
                    data.putInt("progressMs", (int) position);
                    data.putInt("durationMs", duration);

                    notifyPlayerState(StreamingApplication.PlayerState.PROGRESS, "", data);

                    if (preRollPending) {
                        // Each tick moves at most one quartile forward, so a jump to 80 percent
                        // reports 1ST_QUARTILE, then MIDPOINT, then 3RD_QUARTILE on three ticks in
                        // a row.
                        if (preRollState == StreamingApplication.PlayerState.PRE_ROLL_STARTED && progressPercentage > 25) {
                            preRollState = StreamingApplication.PlayerState.PRE_ROLL_1ST_QUARTILE;
                            notifyPlayerState(preRollState, "", null);
                        } else if (preRollState == StreamingApplication.PlayerState.PRE_ROLL_1ST_QUARTILE && progressPercentage > 50) {
                            preRollState = StreamingApplication.PlayerState.PRE_ROLL_MIDPOINT;
                            notifyPlayerState(preRollState, "", null);
                        } else if (preRollState == StreamingApplication.PlayerState.PRE_ROLL_MIDPOINT && progressPercentage > 75) {
                            preRollState = StreamingApplication.PlayerState.PRE_ROLL_3RD_QUARTILE;
                            notifyPlayerState(preRollState, "", null);
                        }
                    }

                    // Saves the position under the metadata's media_id, or under the content URL
                    // when that id is absent.
                    if (onDemandDatabase != null && isPlaying()) {
                        MediaMetadata m = mediaInfo.getMetadata();
                        String m_id = m.getString("media_id");
                        onDemandDatabase.savePosition((int)position, duration, m_id != null ? m_id : mediaInfo.getContentId());
                    }
                } catch (Exception ex) {

                }
            }
        }
    }

    /**
     * Turns a receiver playback status into player states, starts or stops the progress timer, and
     * chains playback. After a pre-roll it loads the held-back media; otherwise idle reason 1
     * moves to the next item.
     */
    public final void handleRemoteState(int remoteState) {
        switch (remoteState) {

            case 1 : {

                // Clears the stop guard, so the next stop() is sent again.
                stopping = false;

                if (progressTimer != null) {
                    progressTimer.cancel();
                }

                int idleReason = getRemoteState();
                // While a load is in flight, the idle status comes from the switch to the new
                // media, so nothing is reported or chained.
                if (!loadPending) {
                    notifyPlayerState(StreamingApplication.PlayerState.IDLE, "", null);

                    if (pendingMediaInfo != null) {
                        notifyPlayerState(StreamingApplication.PlayerState.PRE_ROLL_STOPPED, "", null);
                        notifyPlayerState(StreamingApplication.PlayerState.PRE_ROLL_COMPLETE, "", null);
                        // pendingMediaId was cleared when the pre-roll started, so this call takes
                        // the normal load path. The pre-roll flags are reset after it.
                        loadMedia(pendingMediaInfo, pendingLive, pendingPosition, pendingCustomData);
                        preRollPending = false;
                        preRollState = StreamingApplication.PlayerState.IDLE;
                        pendingMediaInfo = null;
                    } else if (idleReason == 1) {
                        // next() calls skipForward, which only reports NEXT for live media.
                        next();
                    }
                }
                break;
            }
            case 2 : {

                notifyPlayerState(StreamingApplication.PlayerState.PLAYING, "", null);

                // Progress is tracked only for on-demand media and pre-rolls. Any earlier timer is
                // cancelled first so only one ProgressTask runs.
                if (!isLive() || isPreRollPending()) {
                    if (progressTimer != null) {
                        progressTimer.cancel();
                    }
                    progressTimer = new Timer();
                    progressTimer.scheduleAtFixedRate(new ProgressTask(), 100, 1000);
                }

                if (preRollPending) {
                    // The STARTED event is sent on every playing status during a pre-roll, and it
                    // also resets the quartile chain.
                    preRollState = StreamingApplication.PlayerState.PRE_ROLL_STARTED;
                    notifyPlayerState(preRollState, "", null);
                }

                loadPending = false;
                break;
            }
            case 3 : {

                notifyPlayerState(StreamingApplication.PlayerState.PAUSED, "", null);

                if (progressTimer != null) {
                    progressTimer.cancel();
                }

                // A paused status also completes a pending load.
                loadPending = false;
                break;
            }
            case 4 : {

                notifyPlayerState(StreamingApplication.PlayerState.BUFFERING, "", null);
                // Buffering in this case clears loadPending, unlike the next case, which keeps it.
                loadPending = false;
                break;
            }
            case 5 : {

                // Reported as BUFFERING, but loadPending stays set, so a following idle status is
                // still ignored.
                notifyPlayerState(StreamingApplication.PlayerState.BUFFERING, "", null);
                break;
            }
            default: {
                break;
            }
        }
    }

}
