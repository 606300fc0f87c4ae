/*
 * Controls playback on a Cast receiver and reports its state to the rest of the app. initialize
 * sets up the CastContext, adopts any running session, builds the route selector and binds the
 * chromecast service; the session callbacks then attach or detach the RemoteMediaClient and switch
 * the platform media session between remote and local playback. A load goes from loadMedia
 * (optionally through a pre-roll hand-off or background playlist resolution) to loadMediaInternal,
 * the optional UrlDecorator and loadContent, which issues the load on the main thread. Status
 * queries from other threads post to main-looper handlers and spin until a ready flag flips.
 * Observers get connection states, AudioEventListeners get player states, and a session_guid in
 * custom data shows whether the receiver's media is ours.
 */
package app.cast;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.VolumeProvider;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.compose.ui.platform.StreamAddresses;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.StreamingApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;



import notification.NotificationController;


import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.GoogleApiAvailability;

import app.player.media.AudioEventListener;
import app.player.media.OnDemandDatabase;
import app.player.media.PositionMarkerList;
import app.player.media.UrlDecorator;


import uk.co.freeradio.R;

import util.MediaSessionController;
import util.NetworkUtils;
import util.VolumeRouteController;

public final class ChromecastPlayer extends AimChromecast implements SessionManagerListener<CastSession> {
    public static final int DEFAULT_FLAGS;
    public CastContext castContext;
    public CastSession castSession;
    public RemoteMediaClient remoteMediaClient;
    public MediaRouter mediaRouter;
    public boolean routeAvailable;
    public MediaRouteSelector routeSelector;
    public boolean connected;
    /**
     * Last values read from the remote client; getPosition and getDuration return these when the
     * read happens on the main thread for a caller on another thread.
     */
    public long streamPosition;
    public long streamDuration;
    /**
     * Results that the posted runnables in isPlaying and isPaused hand back to a waiting
     * background caller.
     */
    public boolean cachedPlaying;
    public boolean cachedPaused;
    /**
     * There is one handler per query kind, so a waiting getDuration and a waiting getPosition
     * never share or reset each other's ready flag.
     */
    public CallbackHandler durationHandler = new CallbackHandler(Looper.getMainLooper());
    public CallbackHandler positionHandler = new CallbackHandler(Looper.getMainLooper());
    public CallbackHandler playingHandler = new CallbackHandler(Looper.getMainLooper());
    public CallbackHandler pausedHandler = new CallbackHandler(Looper.getMainLooper());
    public MetadataListener metadataListener = new MetadataListener();
    public UrlDecorator urlDecorator = null;
    public MainApplication application;
    public NotificationController.Builder notificationConfig;
    public PositionMarkerList mediaCallback;
    public PositionMarkerList positionMarkers;
    public boolean castAvailable;
    /**
     * True just after this sender starts a session or resolves a playlist load; while set, the
     * next status update with a foreign guid is not treated as a takeover.
     */
    public boolean sessionJoined;
    public int defaultTimeout;
    public int streamTimeout;
    public int volume;
    public String messageNamespace;
    public String preRollUrl;
    public ArrayList<OnDemandItem> playlistItems;
    public boolean pendingAutoPlay;
    public int pendingStartPosition;
    /**
     * Most recent background playlist load; loadMedia cancels it before starting a new load, so
     * only the latest request reaches the receiver.
     */
    public LoadTask loadTask;

    /** A load that runs on its own thread; cancelled stops it from loading. */
    public abstract class LoadTask implements Runnable {
        /**
         * Written by loadMedia on the caller's thread and read by the worker after its network
         * work; volatile so the worker sees the cancel.
         */
        public volatile boolean cancelled;
    }
    /**
     * Registered on each RemoteMediaClient taken from a session; initialize and attachSession
     * unregister it from the old client first, so it is never attached twice to the same client.
     */
    public RemoteMediaClient.Callback sessionListener = new RemoteMediaClient.Callback() {
        @Override
        public final void onStatusUpdated() {
            if (remoteMediaClient != null) {
                boolean mismatch = isSessionGuidMismatch(remoteMediaClient.getMediaInfo());

                try {
                    // Media loaded by another sender takes over the session.
                    if (mismatch && !sessionJoined) {
                        AppLog.debug("CHROMECAST_HIJACK");
                        notifyPlayerState(StreamingApplication.PlayerState.CHROMECAST_HIJACK, "", null);
                        stopApp();
                    } else if (sessionJoined) {
                        // While joined, the flag survives only as long as the guid differs. For
                        // example, after onSessionStarted sets it, a status with our guid gives
                        // mismatch false and clears it, so a later foreign guid triggers the
                        // takeover branch.
                        sessionJoined = mismatch;
                    }
                } catch (Exception e) {
                    AppLog.error(e, new StringBuilder("Exception: "));
                }
            }

            // Runs even when there is no client, because refreshRemoteState returns early on its
            // own.
            refreshRemoteState();
        }
    };
    /**
     * Keeps routeAvailable and the observers in step with route discovery; release removes it from
     * the MediaRouter.
     */
    public MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public final void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            // The availability recompute notifies observers with the device-presence state, then
            // the flag is set again so DETECTED is delivered as a second notification.
            notifyRouteChangedAfterAdd(router);
            notifyChangedAfterRemoval();
            notifyObservers(AimChromecast.ConnectionState.DETECTED);
        }

        @Override
        public final void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            notifyRouteChangedAfterAdd(router);
            selectedRoute = router.getSelectedRoute();
        }

        @Override
        public final void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            // Removal of the default route does not trigger a recompute of cast availability;
            // other removals do.
            if (!router.getDefaultRoute().equals(route)) {
                notifyRouteChangedAfterAdd(router);
            }

            notifyChangedAfterAdd();
            notifyObservers(AimChromecast.ConnectionState.DETECTED);
        }
    };
    public MediaInfo currentMediaInfo = null;
    public MediaLoadOptions currentLoadRequest = null;

    static {
        DEFAULT_FLAGS = 0;
    }

    private void notifyChangedAfterAdd() {
        setChanged();
    }

    private void notifyChangedAfterRemoval() {
        setChanged();
    }

    /**
     * Returns true only when the media's custom data has a non-null session_guid that differs from
     * sessionGuid. Missing media, missing custom data, a missing key or a JSON error all give
     * false; for example, with sessionGuid "a", "b" gives true and "a" gives false.
     */
    private boolean isSessionGuidMismatch(MediaInfo mi) {
        if (mi != null) {
            JSONObject json = mi.getCustomData();
            if (json != null && json.has("session_guid")) {
                try {
                    String guid = json.getString("session_guid");
                    if (guid != null && !guid.equals(sessionGuid)) {
                        return true;
                    }
                } catch (JSONException e) {
                    AppLog.error(new StringBuilder("Exception: ").append(e.getMessage()).toString());
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void notifyRouteChangedAfterAdd(MediaRouter router) {
        MediaRouteSelector selector = routeSelector;
        // Uses the selector built in initialize, so it relies on initialize having run first.
        boolean available = router.isRouteAvailable(selector, 3);
        if (available != routeAvailable) {
            routeAvailable = available;
        }

        // setChanged comes before each notifyObservers call in this class, so every notification
        // here is delivered.
        notifyChangedAfterAdd();
        if (available) {
            notifyObservers(AimChromecast.ConnectionState.CAST_DEVICES_PRESENT);
        } else {
            notifyObservers(AimChromecast.ConnectionState.NO_CAST_DEVICES_PRESENT);
        }
    }

    @Override
    public final void setPlaylist(ArrayList playlist, int startingIndex) {
        super.setPlaylist(playlist, startingIndex);
    }

    @Override
    public final boolean isCastAvailable() {
        return castAvailable;
    }

    @Override
    public final void onSessionResuming(CastSession session, String sessionId) {
    }

    /**
     * Returns -1 without a session. Off the main thread it posts the read to the main looper and
     * waits for the result, because the remote client is read from the main thread.
     */
    @Override
    public final int getPosition() {
        if (!hasSession()) {
            return -1;
        } else if (Looper.myLooper() != Looper.getMainLooper()) {
            // Remote client calls must run on the main thread; wait for the posted result.
            positionHandler.ready = false;
            // ready is cleared before posting, so a true value left over from an earlier query
            // cannot end this wait early.
            positionHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (remoteMediaClient != null) {
                        if (hasSession()) {
                            streamPosition = remoteMediaClient.getApproximateStreamPosition();
                        }
                    }

                    positionHandler.ready = true;
                }
            });

            // Waits until the posted runnable sets ready, which it does even when the client or
            // session has gone, so the wait always ends once the main looper runs it.
            while (!positionHandler.ready) {
            }

            // If the session vanished before the runnable ran, this is the previous cached
            // position rather than -1.
            return (int) streamPosition;
        } else {
            return remoteMediaClient != null && hasSession() ? (int) (streamPosition = remoteMediaClient.getApproximateStreamPosition()) : -1;
        }
    }

    @Override
    public final void onSessionEnded(CastSession session, int error) {
        detachSession();
    }

    public final void removeListener(AudioEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public final void onRequestComplete(int requestId, JSONObject response) {
        super.onRequestComplete(requestId, response);
    }

    public final void addCastButton(Menu menu) {
        Context context = this.context;
        if (context == null) {
            return;
        }

        CastButtonFactory.setUpMediaRouteButton(context, menu, R.id.media_route_menu_item);
    }

    @Override
    public final void resetState() {
        super.resetState();
    }

    @Override
    public final void setMediaCallback(PositionMarkerList callback) {
        mediaCallback = callback;
    }

    @Override
    public final void onSessionStarted(CastSession session, String sessionId) {
        attachSession(session);
        // Set after attaching, so the first status update after this sender starts a session is
        // not taken for a takeover by another sender.
        sessionJoined = true;
    }

    @Override
    public final void onSessionStartFailed(CastSession session, int error) {
        // A failed start is reported as STOPPED to listeners; no observer notification is sent.
        notifyPlayerState(StreamingApplication.PlayerState.STOPPED, null, null);
    }

    @Override
    public final boolean isIdle() {
        return !isPlaying() && !isPaused();
    }

    @Override
    public final OnDemandInfo getOnDemandInfo(String query) {
        return super.getOnDemandInfo(query);
    }

    @Override
    public final void setStreamInfo(String url, String card, String allowFallback) {
        super.setStreamInfo(url, card, allowFallback);
    }

    @Override
    public final void setDefaultTimeout() {
        defaultTimeout = 30000;
    }

    /**
     * A null application leaves the player uninitialised. Cast is offered only when Play services
     * report success (code 0) and CastContext.getSharedInstance does not throw; otherwise
     * castAvailable stays false and no router or selector is set up.
     */
    @Override
    public final void initialize(MainApplication application, String currentCard) {
        if (application == null) {
            return;
        }

        this.application = application;
        context = application;
        // The OnDemandDatabase singleton and its writable database are created lazily on first use
        // and then shared.
        if (OnDemandDatabase.instance == null) {
            OnDemandDatabase.instance = new OnDemandDatabase(application);
        }

        OnDemandDatabase database = OnDemandDatabase.instance;
        onDemandDatabase = database;
        if (database.database == null) {
            database.database = database.getWritableDatabase();
        }

        notificationConfig = new NotificationController.Builder();
        Context appContext = context;
        boolean isGms = false;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == 0) {
            isGms = true;
        }

        CastContext castContext = null;
        if (isGms) {
            try {
                castContext = CastContext.getSharedInstance(context);
            } catch (Exception ex) {
                castContext = null;
            }
        }

        this.castContext = castContext;
        if (this.castContext == null) {
            castAvailable = false;
        } else {
            // Adopts a session that is already running, so a session started before this call
            // still gets the status callback without a fresh onSessionStarted.
            castSession = this.castContext.getSessionManager().getCurrentCastSession();
            this.castContext.getSessionManager().addSessionManagerListener(this, CastSession.class);
            CastSession castSession = this.castSession;
            if (castSession != null) {
                RemoteMediaClient remoteMedia = remoteMediaClient;
                if (remoteMedia != null) {
                    remoteMedia.unregisterCallback(sessionListener);
                }

                RemoteMediaClient newRemoteMedia = castSession.getRemoteMediaClient();
                remoteMediaClient = newRemoteMedia;
                if (newRemoteMedia != null) {
                    newRemoteMedia.registerCallback(sessionListener);
                }
            }

            mediaRouter = MediaRouter.getInstance(context);
            // currentCard, when given, is the receiver application id; otherwise a fixed fallback
            // id is used, and the same choice feeds the control category below.
            String receiverApplicationId = currentCard == null ? "CC1AD845" : currentCard;
            // Apply the receiver application id and refresh the existing cast buttons.
            castContext.setReceiverApplicationId(receiverApplicationId);

            String category = CastMediaControlIntent.categoryForCast(currentCard == null ? "CC1AD845" : currentCard);
            if (category == null) {
                throw new IllegalArgumentException("category must not be null");
            }

            ArrayList<String> categories = new ArrayList<>();
            if (!categories.contains(category)) {
                categories.add(category);
            }

            // This selector decides which routes count as cast devices in
            // notifyRouteChangedAfterAdd.
            routeSelector = new MediaRouteSelector.Builder().addControlCategories(categories).build();
            // The player starts IDLE only on the Cast-available path.
            playerState = StreamingApplication.PlayerState.IDLE;
            Intent chromecastService = new Intent(context, AimChromecastService.class);

            // An IllegalStateException from starting the service is printed and ignored;
            // castAvailable is still set to true below.
            try {
                context.startService(chromecastService);
                context.bindService(chromecastService, serviceConnection, 1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            castAvailable = true;
        }
    }

    public final void setPositionMarkers(PositionMarkerList markers) {
        positionMarkers = markers;
    }

    public final boolean checkPlayable() {
        return super.isReady();
    }

    /**
     * The receiver's reply arrives through sessionListener.onStatusUpdated, which refreshes the
     * cached position and duration.
     */
    public final void refreshStatus() {
        remoteMediaClient.requestStatus();
    }

    @Override
    public final void setSessionGuid(String guid) {
        sessionGuid = guid;
    }

    @Override
    public final void setUrlDecorator(UrlDecorator decorator) {
        urlDecorator = decorator;
    }

    @Override
    public final void onSessionEnding(CastSession session) {
        detachSession();
    }

    /**
     * Passing false ends the sender's session without asking the receiver to stop casting; with no
     * CastContext nothing happens.
     */
    @Override
    public final void stopApp() {
        if (castContext == null) {
            return;
        }

        castContext.getSessionManager().endCurrentSession(false);
    }

    @Override
    public final void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    @Override
    public final boolean isLive() {
        return super.isLive();
    }

    /**
     * Called back by the UrlDecorator started in loadMediaInternal; the decorated URL replaces the
     * content id of currentMediaInfo.
     */
    @Override
    public final void onUrlDecorated(String url) {
        loadContent(url);
    }

    @Override
    public final void close() {
        super.close();
    }

    @Override
    public final boolean isLoading() {
        return super.isLoading();
    }

    /**
     * On failure the URL handed back is loaded as it is, so a decoration failure still starts
     * playback.
     */
    @Override
    public final void onUrlDecorationFailed(String url) {
        loadContent(url);
    }

    @Override
    public final void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    /**
     * Detaches listeners and marks Cast unavailable without ending the session; initialize must
     * run again to re-register.
     */
    @Override
    public final void release() {
        RemoteMediaClient remoteMedia = remoteMediaClient;
        if (remoteMedia != null) {
            remoteMedia.unregisterCallback(sessionListener);
        }

        if (mediaRouter != null) {
            mediaRouter.removeCallback(routeCallback);
        }

        castAvailable = false;
    }

    public final void addListener(AudioEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * customData must be non-null, because session_guid is written into it first; this stamp lets
     * onStatusUpdated tell our media from another sender's.
     */
    @Override
    public final void loadMedia(final MediaInfo mediaInfo, final boolean autoPlay, final int startingPosition, final JSONObject customData) {
        if (loadTask != null) {
            loadTask.cancelled = true;
        }

        try {
            customData.put("session_guid", sessionGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pre-roll path: a one-item playlist is built from preRollUrl, the real request is stored
        // in the pending fields, and preRollUrl is cleared so the next call loads the stored media
        // directly.
        if (preRollUrl != null) {
            try {
                AppLog.debug("preRollUrl: " + preRollUrl);
                playlistItems = new ArrayList<>();
                OnDemandItem i = new OnDemandItem();
                playlistItems.add(i);
                i.id = preRollUrl;
                MediaMetadata metadata = mediaInfo.getMetadata();
                if (metadata != null) {
                    // Title, subtitle and the first image are copied from the main media's
                    // metadata, so the pre-roll item shows the same details.
                    i.title = metadata.getString("com.google.android.gms.cast.metadata.TITLE");
                    i.description = metadata.getString("com.google.android.gms.cast.metadata.SUBTITLE");
                    List<WebImage> images = metadata.getImages();
                    if (images != null && images.size() > 0) {
                        i.imageUrl = ((WebImage) mediaInfo.getMetadata().getImages().get(0)).getUrl().toString();
                    }
                }

                i.hqUrl = i.lqUrl = preRollUrl;
                i.mimeType = "audio/mp3";
                preRollUrl = null;
                preRollPending = true;
                pendingMediaInfo = mediaInfo;
                pendingCustomData = customData;
                pendingAutoPlay = autoPlay;
                pendingStartPosition = startingPosition;
                // Hands the request to the superclass, with startingPosition passed as the request
                // id, instead of loading on the receiver here.
                super.onRequestComplete(startingPosition, customData);
            } catch (Exception e) {
                AppLog.error(e, new StringBuilder("Exception: "));
            }
        } else {
            // Shoutcast playlist content type or a content id ending in .m3u or .pls marks a
            // playlist that must be resolved to a stream URL first.
            if (mediaInfo.getContentType().equals("audio/x-scpls") || mediaInfo.getContentId().endsWith(".m3u") || mediaInfo.getContentId().endsWith(".pls")) {
                // Playlist files are resolved to their first stream before loading.
                loadTask = new LoadTask() {
                    @Override
                    public void run() {
                        ((Context) application).getApplicationContext();
                        // Runs on the new thread because it and the connection below do network
                        // I/O, which Android does not allow on the main thread.
                        LinkedList playList = StreamAddresses.playlistEntries(mediaInfo.getContentId());
                        MediaInfo mi = null;
                        // With an empty playlist or an IOException, mi stays null and
                        // nothing is loaded.
                        if (!NetworkUtils.isEmpty(playList)) {
                            String url = (String) playList.get(0);

                            try {
                                // The content type is taken from the first entry's HTTP response
                                // so the receiver gets the stream's real type rather than the
                                // playlist's.
                                String type = new URL(url).openConnection().getContentType();
                                MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(url);

                                mediaInfoBuilder.setContentType(type);
                                int streamType = mediaInfo.getStreamType();
                                // Stream types outside -1..2 throw IllegalArgumentException, which
                                // is not caught here and ends the worker thread without a load.
                                if (streamType >= -1 && streamType <= 2) {
                                    mediaInfoBuilder.setStreamType(streamType);
                                    MediaInfo info = mediaInfo;
                                    MediaMetadata metadata = info.getMetadata();
                                    mediaInfoBuilder.setMetadata(metadata);
                                    mediaInfoBuilder.setCustomData(info.getCustomData());
                                    mi = mediaInfoBuilder.build();
                                } else {
                                    throw new IllegalArgumentException("invalid stream type");
                                }

                                // When the resolved info carries our guid, sessionJoined is set so
                                // the status update for this load is not seen as a takeover.
                                if (!isSessionGuidMismatch(mi)) {
                                    sessionJoined = true;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Checked after the slow network steps: if loadMedia was called again
                        // meanwhile, this stale result is dropped; an empty playlist or an
                        // IOException also ends here.
                        if (cancelled || mi == null) {
                            return;
                        }

                        MediaLoadOptions request = new MediaLoadOptions.Builder().setAutoplay(autoPlay).setPlayPosition(startingPosition).setCustomData(customData).build();
                        loadMediaInternal(mi, request);
                    }
                };
                (new Thread(loadTask)).start();
            } else {
                // Plain streams are loaded at once on the caller's thread; loadContent later moves
                // the remote call to the main thread if needed.
                MediaLoadOptions request = new MediaLoadOptions.Builder().setAutoplay(autoPlay).setPlayPosition(startingPosition).setCustomData(customData).build();
                loadMediaInternal(mediaInfo, request);
            }
        }

    }

    /**
     * 0 when there is no client; otherwise the client's player state code as reported by the Cast
     * framework.
     */
    public final int getPlayerStateCode() {
        RemoteMediaClient remoteMedia = remoteMediaClient;
        if (remoteMedia == null) {
            return 0;
        }
        return remoteMedia.getPlayerState();
    }

    @Override
    public final void startService(Class serviceClass, boolean stopSelf) {
        super.startService(serviceClass, stopSelf);
    }

    @Override
    public final void resetPlayer() {
        super.resetPlayer();
    }

    @Override
    public final boolean isPreRollPending() {
        return preRollPending;
    }

    @Override
    public final boolean isConnected() {
        // A stored session is needed as well as the connected flag; detachSession clears both.
        if (castSession == null) {
            return false;
        }

        return connected;
    }

    /**
     * Same thread hand-off as getPosition, but false is returned at once when there is no client
     * or session instead of waiting.
     */
    @Override
    public final boolean isPlaying() {
        if (remoteMediaClient == null) {
            return false;
        } else if (hasSession()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                playingHandler.ready = false;
                playingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteMediaClient != null) {
                            if (hasSession()) {
                                cachedPlaying = remoteMediaClient.isPlaying();
                            }
                        }

                        playingHandler.ready = true;
                    }
                });

                while (!playingHandler.ready) {
                }

                return cachedPlaying;
            } else {
                if (remoteMediaClient != null && hasSession()) {
                    cachedPlaying = remoteMediaClient.isPlaying();
                    return cachedPlaying;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public final void setMediaId(String mediaId) {
        super.setMediaId(mediaId);
    }

    /**
     * Both a session and a remote client are needed; the client is not cleared on detach, so the
     * session check matters.
     */
    @Override
    public final boolean isReady() {
        return !hasSession() ? false : remoteMediaClient != null;
    }

    @Override
    public final void setServiceClass(Class serviceClass) {
        super.setServiceClass(serviceClass);
    }

    @Override
    public final NotificationController.Builder getRouteInfo() {
        return notificationConfig;
    }

    public final void resetQueue() {
        super.skipForward();
    }

    @Override
    public final void setStreamTimeout() {
        streamTimeout = 30000;
    }

    @Override
    public final void skipBackward() {
        super.skipBackward();
    }

    /**
     * Unlike getPosition, the off-main-thread path posts without checking the session, so without
     * one it returns the last cached duration rather than -1.
     */
    @Override
    public final int getDuration() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            durationHandler.ready = false;
            durationHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (remoteMediaClient != null) {
                        if (hasSession()) {
                            streamDuration = remoteMediaClient.getStreamDuration();
                        }
                    }

                    durationHandler.ready = true;
                }
            });

            while (!durationHandler.ready) {
            }

            return (int) streamDuration;
        } else {
            return remoteMediaClient != null && hasSession() ? (int) (streamDuration = remoteMediaClient.getStreamDuration()) : -1;
        }
    }

    /**
     * A null state is ignored. The application hears only live state changes, while every listener
     * gets an AudioEvent tagged LIVE or ON_DEMAND from super.isLive() at the time of each call.
     */
    @Override
    public final void notifyPlayerState(StreamingApplication.PlayerState playerState, String receiverApplicationId, final Bundle bundle) {
        if (playerState == null) {
            return;
        }

        AppLog.debug(new StringBuilder("Player state updated : ").append(playerState.name()).toString());
        super.resetState();
        if (application != null && super.isLive()) {
            application.onStateChanged(playerState);
        }

        // With no listeners registered, the method returns after logging, resetting state and
        // notifying the application.
        if (NetworkUtils.isEmpty(listeners)) {
            return;
        }

        Iterator iter = listeners.iterator();

        while (iter.hasNext()) {
            AudioEventListener listener = (AudioEventListener) iter.next();
            listener.audioEventReceived(new AudioEvent(this, playerState, super.isLive() ? AudioEvent.AudioType.LIVE : AudioEvent.AudioType.ON_DEMAND, bundle));
        }

    }

    @Override
    public final void next() {
        super.skipForward();
    }

    @Override
    public final void onSessionResumeFailed(CastSession session, int error) {
    }

    /**
     * Reads both values straight from the client, so it must run where remote client calls are
     * allowed; onStatusUpdated is its caller here.
     */
    @Override
    public final void refreshRemoteState() {
        if (remoteMediaClient == null) {
            return;
        }

        streamPosition = remoteMediaClient.getApproximateStreamPosition();
        streamDuration = remoteMediaClient.getStreamDuration();
    }

    /**
     * Nothing happens without a client and session. A playing stream is paused; off the main
     * thread a CutoffBuilder runnable is posted in place of the direct pause call.
     */
    @Override
    public final void togglePlayback() {
        if (!(remoteMediaClient == null) && hasSession()) {
            if (isPlaying()) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    (new Handler(Looper.getMainLooper())).post(new CutoffBuilder(this));
                    return;
                }

                remoteMediaClient.pause();
            } else {
                play();
            }

        }
    }

    /**
     * Remote calls made off the main thread are posted and not awaited, so play, seek and stop
     * return before the receiver acts.
     */
    @Override
    public final void play() {
        if (!(remoteMediaClient == null) && hasSession()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        remoteMediaClient.play();
                    }
                });
            } else {
                remoteMediaClient.play();
            }

        }
    }

    @Override
    public final void previous() {
        super.skipBackward();
    }

    @Override
    public final void setOnDemandItems(OnDemandItem[] items) {
        super.setOnDemandItems(items);
    }

    @Override
    public final void onSessionResumed(CastSession session, boolean wasSuspended) {
        attachSession(session);
    }

    @Override
    public final String getSessionGuid() {
        return sessionGuid;
    }

    /**
     * msec goes straight to RemoteMediaClient.seek, so it is a position in milliseconds from the
     * start of the stream.
     */
    @Override
    public final void seekTo(final int msec) {
        AppLog.debug("seekTo(" + msec + ")");
        if (!(remoteMediaClient == null) && hasSession()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        remoteMediaClient.seek(msec);
                    }
                });
            } else {
                remoteMediaClient.seek(msec);
            }

        }
    }

    /**
     * Sends stop only when something is playing or paused; isIdle may itself wait on the main
     * thread when called from a background thread.
     */
    @Override
    public final void stop() {
        if (!(remoteMediaClient == null) && hasSession() && !isIdle()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        remoteMediaClient.stop();
                    }
                });
            } else {
                remoteMediaClient.stop();
            }

        }
    }

    /**
     * Mirrors isPlaying, with its own handler and cached value, so both can be queried at once
     * from different threads.
     */
    @Override
    public final boolean isPaused() {
        if (remoteMediaClient == null) {
            return false;
        } else if (hasSession()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                pausedHandler.ready = false;
                pausedHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteMediaClient != null) {
                            if (hasSession()) {
                                cachedPaused = remoteMediaClient.isPaused();
                            }
                        }

                        pausedHandler.ready = true;
                    }
                });

                while (!pausedHandler.ready) {
                }

                return cachedPaused;
            } else {
                if (remoteMediaClient != null && hasSession()) {
                    cachedPaused = remoteMediaClient.isPaused();
                    return cachedPaused;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public final void onSessionSuspended(CastSession session, int error) {
        detachSession();
    }

    /**
     * Only the stored CastSession counts; the remote client may still be non-null after
     * detachSession.
     */
    public final boolean hasSession() {
        return castSession != null;
    }

    @Override
    public final void onSessionStarting(CastSession session) {
    }

    /**
     * With no client nothing is loaded and no BUFFERING is reported. Otherwise the media and
     * options are stored for loadContent, which runs after the decorator calls back or, without a
     * decorator, at once.
     */
    public final void loadMediaInternal(MediaInfo mediaInfo, MediaLoadOptions loadRequest) {
        String castUrl = mediaInfo.getContentId();
        if (remoteMediaClient == null) {
            return;
        }

        notifyPlayerState(StreamingApplication.PlayerState.BUFFERING, null, null);
        currentMediaInfo = mediaInfo;
        currentLoadRequest = loadRequest;
        if (urlDecorator != null) {
            // Live and on-demand URLs use different decorator calls; both report back through
            // onUrlDecorated or onUrlDecorationFailed.
            if (super.isLive()) {
                urlDecorator.decorateLiveUrl(currentMediaInfo.getContentId(), this);
            } else {
                urlDecorator.decorateOnDemandUrl(currentMediaInfo.getContentId(), this);
            }
        } else {
            loadContent(mediaInfo.getContentId());
        }
    }

    @Override
    public final void setChannel(String channel) {
        super.setChannel(channel);
    }

    /**
     * Rebuilds the stored media with the given URL while keeping its content type, stream type,
     * metadata and custom data, then loads it with the stored options. Without stored media it
     * does nothing.
     */
    public final void loadContent(String url) {
        if (remoteMediaClient == null) {
            return;
        }

        if (currentMediaInfo != null) {
            final MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(url);

            MediaInfo info = currentMediaInfo;
            String type = info.getContentType();
            mediaInfoBuilder.setContentType(type);
            int streamType = info.getStreamType();
            if (streamType >= -1 && streamType <= 2) {
                mediaInfoBuilder.setStreamType(streamType);
                MediaInfo info2 = currentMediaInfo;
                MediaMetadata metadata = info2.getMetadata();
                mediaInfoBuilder.setMetadata(metadata);
                mediaInfoBuilder.setCustomData(info2.getCustomData());
                final MediaInfo mediaInfo = mediaInfoBuilder.build();
                // Off the main thread the load is posted; currentLoadRequest is read when the
                // runnable runs, so a newer request stored by then is used.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            remoteMediaClient.load(mediaInfo, currentLoadRequest);
                        }
                    });
                } else {
                    remoteMediaClient.load(mediaInfo, currentLoadRequest);
                }

            } else {
                throw new IllegalArgumentException("invalid stream type");
            }
        }
    }

    @Override
    public final void reset() {
        super.reset();
    }

    /**
     * Marks the player connected and, when a route is known, switches the app's media session to
     * remote playback with a volume provider for that route. The selected route from the callback
     * is preferred over asking the router.
     */
    public final void attachSession(CastSession session) {
        castSession = session;
        connected = true;
        MediaRouter.RouteInfo route = selectedRoute;
        if (route == null && mediaRouter != null) {
            route = mediaRouter.getSelectedRoute();
        }

        if (route != null) {
            MediaSessionController controller = MediaSessionController.getInstance(MainApplication.instance);
            VolumeRouteController volumeProvider = new VolumeRouteController(route);
            MediaSessionCompat mediaSession = controller.session;
            if (mediaSession != null) {
                ((MediaSession) mediaSession.getMediaSession()).setPlaybackToRemote((VolumeProvider) volumeProvider.getVolumeProvider());
            }
        }

        // The status callback moves from the old client to the new session's client, so updates
        // from only one client arrive.
        if (session != null) {
            RemoteMediaClient remoteMedia = remoteMediaClient;
            if (remoteMedia != null) {
                remoteMedia.unregisterCallback(sessionListener);
            }

            RemoteMediaClient newRemoteMedia = session.getRemoteMediaClient();
            remoteMediaClient = newRemoteMedia;
            if (newRemoteMedia != null) {
                newRemoteMedia.registerCallback(sessionListener);
            }
        }

        String namespace = messageNamespace;
        // Receiver messages on the custom namespace reach MetadataListener only when a non-empty
        // namespace has been set before the session attaches.
        if (namespace != null && !namespace.isEmpty()) {
            String channel = messageNamespace;
            MetadataListener listener = metadataListener;
            try {
                session.setMessageReceivedCallbacks(channel, listener);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setChanged();
        notifyObservers(AimChromecast.ConnectionState.CONNECTED);
    }

    @Override
    public final int getVolume() {
        return volume;
    }

    /**
     * Undoes attachSession: the media session goes back to local playback with legacy stream type
     * 3, then STOPPED reaches listeners and DISCONNECTED reaches observers. The remote client is
     * kept, but hasSession now returns false, so the playback methods skip it.
     */
    public final void detachSession() {
        castSession = null;
        connected = false;
        MediaSessionCompat mediaSessionCompat = MediaSessionController.getInstance(MainApplication.instance).session;
        if (mediaSessionCompat != null) {
            MediaSession sessionImpl = (MediaSession) mediaSessionCompat.getMediaSession();
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setLegacyStreamType(3);
            sessionImpl.setPlaybackToLocal(builder.build());
        }

        notifyPlayerState(StreamingApplication.PlayerState.STOPPED, null, null);
        setChanged();
        notifyObservers(AimChromecast.ConnectionState.DISCONNECTED);
    }

    @Override
    public final void sendCustomMessage(Class serviceClass, String message, Object params, boolean startSelf) {
        super.sendCustomMessage(serviceClass, message, params, startSelf);
    }

    /**
     * Passes each raw receiver message on as a METADATA player state, with the text in the bundle
     * under "metadata_chromecast"; any exception while doing so is swallowed.
     */
    public final class MetadataListener implements Cast.MessageReceivedCallback {
        @Override
        public final void onMessageReceived(CastDevice castDevice, String namespace, String metadata) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("metadata_chromecast", metadata);
                notifyPlayerState(StreamingApplication.PlayerState.METADATA, "", bundle);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * A main-looper handler paired with a volatile ready flag: the posted runnable sets the flag
     * and the waiting background thread polls it.
     */
    public final class CallbackHandler extends Handler {
        public volatile boolean ready = false;

        public CallbackHandler(Looper looper) {
            super(looper);
        }
    }
}
