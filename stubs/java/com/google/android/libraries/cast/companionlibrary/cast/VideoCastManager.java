/*
 * Stand-in for the Cast Companion Library (com.google.android.libraries.cast.companionlibrary:ccl),
 * which is not served here. It also stands in for the cast device: a device chosen with
 * onDeviceSelected (as picking its media route in the cast dialog does) connects at once, and the
 * media it is given plays on an in-memory clock.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.os.SystemClock;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.CastRouteProvider;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The sender's connection to a cast device and the media playing there. */
public class VideoCastManager {
    public static final int DISCONNECT_REASON_OTHER = 0;
    public static final int DISCONNECT_REASON_CONNECTIVITY = 1;
    public static final int DISCONNECT_REASON_APP_NOT_RUNNING = 2;
    public static final int DISCONNECT_REASON_EXPLICIT = 3;

    private static VideoCastManager instance;

    private final Context context;
    private final CastConfiguration configuration;
    private final MediaRouteSelector selector;
    private final CopyOnWriteArrayList<VideoCastConsumer> consumers = new CopyOnWriteArrayList<>();

    private CastDevice device;
    private MediaInfo remoteMedia;
    private int playbackStatus = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionMs;
    private long playingSince;

    protected VideoCastManager(Context context, CastConfiguration configuration) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(configuration.getApplicationId())).build();
        // the devices found on the network; picking one in the cast dialog connects to it, unpicking it disconnects
        MediaRouter router = MediaRouter.getInstance(this.context);
        router.addProvider(new CastRouteProvider(this.context));
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                onDeviceSelected(new CastDevice(route.getId(), route.getName()), route);
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                onDeviceSelected(null, route);
            }
        });
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager(context, configuration);
        }
        return instance;
    }

    public static VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    public MediaRouteSelector getMediaRouteSelector() {
        return selector;
    }

    public CastConfiguration getCastConfiguration() {
        return configuration;
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null && !consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    /** The user picked a device (null: none): the sender connects and launches the receiver app. */
    public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) {
        if (device == null) {
            disconnect();
            return;
        }
        this.device = device;
        for (VideoCastConsumer consumer : consumers) {
            consumer.onConnected();
        }
        ApplicationMetadata metadata = new ApplicationMetadata(configuration.getApplicationId(), device.getFriendlyName());
        String sessionId = UUID.randomUUID().toString();
        for (VideoCastConsumer consumer : consumers) {
            consumer.onApplicationConnected(metadata, sessionId, true);
        }
    }

    public boolean isConnected() {
        return device != null;
    }

    public CastDevice getSelectedDevice() {
        return device;
    }

    public void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (device == null) {
            throw new NoConnectionException();
        }
    }

    public void disconnect() {
        if (device == null) {
            return;
        }
        device = null;
        remoteMedia = null;
        playbackStatus = MediaStatus.PLAYER_STATE_IDLE;
        for (VideoCastConsumer consumer : consumers) {
            consumer.onDisconnectionReason(DISCONNECT_REASON_EXPLICIT);
        }
        for (VideoCastConsumer consumer : consumers) {
            consumer.onDisconnected();
        }
    }

    /** Stops the receiver application; the connection to the device stays. */
    public void stopApplication() {
        if (device == null) {
            return;
        }
        remoteMedia = null;
        playbackStatus = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        for (VideoCastConsumer consumer : consumers) {
            consumer.onApplicationDisconnected(0);
        }
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        remoteMedia = media;
        positionMs = position;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        setStatus(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        for (VideoCastConsumer consumer : consumers) {
            consumer.onMediaLoadResult(0);
        }
        for (VideoCastConsumer consumer : consumers) {
            consumer.onRemoteMediaPlayerMetadataUpdated();
        }
        notifyStatus();
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (remoteMedia == null) {
            throw new CastException("no media loaded");
        }
        setStatus(MediaStatus.PLAYER_STATE_PLAYING);
        notifyStatus();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (remoteMedia == null) {
            throw new CastException("no media loaded");
        }
        setStatus(MediaStatus.PLAYER_STATE_PAUSED);
        notifyStatus();
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        positionMs = 0;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        setStatus(MediaStatus.PLAYER_STATE_IDLE);
        notifyStatus();
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        positionMs = position;
        playingSince = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return remoteMedia != null && (playbackStatus == MediaStatus.PLAYER_STATE_PLAYING
                || playbackStatus == MediaStatus.PLAYER_STATE_PAUSED || playbackStatus == MediaStatus.PLAYER_STATE_BUFFERING);
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return remoteMedia;
    }

    public int getPlaybackStatus() {
        return playbackStatus;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (playbackStatus == MediaStatus.PLAYER_STATE_PLAYING) {
            return positionMs + (SystemClock.elapsedRealtime() - playingSince);
        }
        return positionMs;
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return remoteMedia == null ? 0 : remoteMedia.getStreamDuration();
    }

    private void setStatus(int status) {
        if (playbackStatus == MediaStatus.PLAYER_STATE_PLAYING && status != MediaStatus.PLAYER_STATE_PLAYING) {
            positionMs += SystemClock.elapsedRealtime() - playingSince;
        }
        if (status == MediaStatus.PLAYER_STATE_PLAYING) {
            playingSince = SystemClock.elapsedRealtime();
        }
        playbackStatus = status;
    }

    private void notifyStatus() {
        for (VideoCastConsumer consumer : consumers) {
            consumer.onRemoteMediaPlayerStatusUpdated();
        }
    }
}
