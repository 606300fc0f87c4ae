/* Stand-in for ExoPlayer's cast extension (extension-cast), which is not served here. */
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/**
 * A Player that plays on the Cast receiver of the current Cast session: its media items are
 * loaded there, and play, pause, seek and stop are sent to that session's remote media client.
 */
public final class CastPlayer extends SimpleBasePlayer {

    private final CastContext castContext;
    private SessionAvailabilityListener sessionAvailabilityListener;
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private boolean playWhenReady;

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override public void onSessionStarting(CastSession session) { }
        @Override public void onSessionStarted(CastSession session, String sessionId) { available(true); }
        @Override public void onSessionStartFailed(CastSession session, int error) { }
        @Override public void onSessionEnding(CastSession session) { }
        @Override public void onSessionEnded(CastSession session, int error) { available(false); }
        @Override public void onSessionResuming(CastSession session, String sessionId) { }
        @Override public void onSessionResumed(CastSession session, boolean wasSuspended) { available(true); }
        @Override public void onSessionResumeFailed(CastSession session, int error) { }
        @Override public void onSessionSuspended(CastSession session, int reason) { available(false); }
    };

    public CastPlayer(CastContext castContext) {
        super(Looper.getMainLooper());
        this.castContext = castContext;
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
    }

    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        sessionAvailabilityListener = listener;
    }

    public boolean isCastSessionAvailable() {
        return remoteClient() != null;
    }

    private void available(boolean available) {
        invalidateState();
        if (sessionAvailabilityListener != null) {
            if (available) sessionAvailabilityListener.onCastSessionAvailable();
            else sessionAvailabilityListener.onCastSessionUnavailable();
        }
    }

    private RemoteMediaClient remoteClient() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    @Override
    protected State getState() {
        RemoteMediaClient client = remoteClient();
        ImmutableList.Builder<MediaItemData> playlist = ImmutableList.builder();
        for (int i = 0; i < mediaItems.size(); i++) {
            playlist.add(new MediaItemData.Builder(i).setMediaItem(mediaItems.get(i)).build());
        }
        return new State.Builder()
                .setAvailableCommands(new Player.Commands.Builder().addAll(COMMAND_PLAY_PAUSE, COMMAND_PREPARE, COMMAND_STOP,
                        COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, COMMAND_SET_MEDIA_ITEM, COMMAND_CHANGE_MEDIA_ITEMS,
                        COMMAND_GET_CURRENT_MEDIA_ITEM, COMMAND_GET_TIMELINE, COMMAND_RELEASE).build())
                .setPlaylist(playlist.build())
                .setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                .setPlaybackState(client != null && !mediaItems.isEmpty() ? STATE_READY : STATE_IDLE)
                .setContentPositionMs(client != null ? client.getApproximateStreamPosition() : 0)
                .build();
    }

    @Override
    protected ListenableFuture<?> handleSetMediaItems(List<MediaItem> items, int startIndex, long startPositionMs) {
        mediaItems.clear();
        mediaItems.addAll(items);
        RemoteMediaClient client = remoteClient();
        if (client != null && !items.isEmpty()) {
            MediaItem item = items.get(Math.max(0, startIndex));
            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            if (item.mediaMetadata.title != null) {
                metadata.putString(MediaMetadata.KEY_TITLE, item.mediaMetadata.title.toString());
            }
            String uri = item.localConfiguration == null ? "" : item.localConfiguration.uri.toString();
            String mimeType = item.localConfiguration == null ? null : item.localConfiguration.mimeType;
            client.load(new MediaInfo.Builder(uri).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mimeType).setMetadata(metadata).build(),
                    new MediaLoadOptions.Builder().setAutoplay(playWhenReady).setPlayPosition(Math.max(0, startPositionMs)).build());
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        RemoteMediaClient client = remoteClient();
        if (client != null) {
            if (playWhenReady) client.play(); else client.pause();
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
        RemoteMediaClient client = remoteClient();
        if (client != null) {
            client.seek(positionMs);
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleStop() {
        RemoteMediaClient client = remoteClient();
        if (client != null) {
            client.stop();
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected ListenableFuture<?> handleRelease() {
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        return Futures.immediateVoidFuture();
    }
}
