package com.bratebex.listen.model.video;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;

/**
 * Plays a queue of videos on the device, in the player view, or on a Cast device while a Cast
 * session is open, in which case the control view drives it. Switching player keeps the queue and
 * the position.
 */
public class VideoPlayerManager implements Player.Listener, SessionAvailabilityListener {

    /** Told when the item playing changes, when a track can't be played, and when playing starts or stops. */
    public interface Listener {
        void onQueuePositionChanged(int previousIndex, int newIndex);

        void onUnsupportedTrack(int trackType);

        void onVideoPlay();

        void onVideoStop();
    }

    private final PlayerView localPlayerView;
    private final PlayerControlView castControlView;
    private final Listener listener;
    private final ExoPlayer localPlayer;
    private final CastPlayer castPlayer;
    private final ArrayList<MediaItem> mediaQueue = new ArrayList<>();

    private Player currentPlayer;
    private int currentItemIndex = C.INDEX_UNSET;
    private Tracks lastSeenTracks;

    public VideoPlayerManager(Context context, PlayerView localPlayerView, PlayerControlView castControlView, Listener listener, CastContext castContext) {
        this.localPlayerView = localPlayerView;
        this.castControlView = castControlView;
        this.listener = listener;

        localPlayer = new ExoPlayer.Builder(context).build();
        localPlayer.addListener(this);
        localPlayerView.setPlayer(localPlayer);

        castPlayer = new CastPlayer(castContext);
        castPlayer.addListener(this);
        castPlayer.setSessionAvailabilityListener(this);
        castControlView.setPlayer(castPlayer);

        setCurrentPlayer(castPlayer.isCastSessionAvailable() ? castPlayer : localPlayer);
    }

    /** Adds an item at the end of the queue. */
    public void addItem(MediaItem item) {
        mediaQueue.add(item);
        currentPlayer.addMediaItem(item);
    }

    /** Plays the item of the queue at itemIndex from its start. */
    public void selectQueueItem(int itemIndex) {
        setCurrentItem(itemIndex);
    }

    public void release() {
        currentItemIndex = C.INDEX_UNSET;
        mediaQueue.clear();
        castPlayer.setSessionAvailabilityListener(null);
        castPlayer.release();
        localPlayerView.setPlayer(null);
        localPlayer.release();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        updateCurrentItemIndex();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            listener.onVideoPlay();
        } else {
            listener.onVideoStop();
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        updateCurrentItemIndex();
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        if (currentPlayer != localPlayer || tracks == lastSeenTracks) {
            return;
        }
        if (tracks.containsType(C.TRACK_TYPE_VIDEO) && !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO, true)) {
            listener.onUnsupportedTrack(C.TRACK_TYPE_VIDEO);
        }
        if (tracks.containsType(C.TRACK_TYPE_AUDIO) && !tracks.isTypeSupported(C.TRACK_TYPE_AUDIO, true)) {
            listener.onUnsupportedTrack(C.TRACK_TYPE_AUDIO);
        }
        lastSeenTracks = tracks;
    }

    @Override
    public void onCastSessionAvailable() {
        setCurrentPlayer(castPlayer);
    }

    @Override
    public void onCastSessionUnavailable() {
        setCurrentPlayer(localPlayer);
    }

    private void updateCurrentItemIndex() {
        int playbackState = currentPlayer.getPlaybackState();
        maybeSetCurrentItemAndNotify(playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED
                ? currentPlayer.getCurrentMediaItemIndex() : C.INDEX_UNSET);
    }

    /** Moves the queue, position and play state over to the player, and shows its view. */
    private void setCurrentPlayer(Player player) {
        if (currentPlayer == player) {
            return;
        }
        boolean local = player == localPlayer;
        localPlayerView.setVisibility(local ? android.view.View.VISIBLE : android.view.View.GONE);
        castControlView.setVisibility(local ? android.view.View.GONE : android.view.View.VISIBLE);
        if (!local) {
            castControlView.show();
        }

        long playbackPositionMs = C.TIME_UNSET;
        int itemIndex = C.INDEX_UNSET;
        boolean playWhenReady = false;
        Player previousPlayer = currentPlayer;
        if (previousPlayer != null) {
            int playbackState = previousPlayer.getPlaybackState();
            if (playbackState != Player.STATE_ENDED) {
                playbackPositionMs = previousPlayer.getCurrentPosition();
                playWhenReady = previousPlayer.getPlayWhenReady();
                itemIndex = previousPlayer.getCurrentMediaItemIndex();
                if (itemIndex != currentItemIndex) {
                    playbackPositionMs = C.TIME_UNSET;
                    itemIndex = currentItemIndex;
                }
            }
            previousPlayer.stop();
            previousPlayer.clearMediaItems();
        }

        currentPlayer = player;
        lastSeenTracks = Tracks.EMPTY;
        player.setMediaItems(mediaQueue, itemIndex, playbackPositionMs);
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
    }

    private void setCurrentItem(int itemIndex) {
        maybeSetCurrentItemAndNotify(itemIndex);
        if (currentPlayer.getCurrentTimeline().getWindowCount() != mediaQueue.size()) {
            currentPlayer.setMediaItems(mediaQueue, itemIndex, C.TIME_UNSET);
        } else {
            currentPlayer.seekTo(itemIndex, C.TIME_UNSET);
        }
        currentPlayer.setPlayWhenReady(true);
        currentPlayer.prepare();
    }

    private void maybeSetCurrentItemAndNotify(int currentItemIndex) {
        if (this.currentItemIndex != currentItemIndex) {
            int oldIndex = this.currentItemIndex;
            this.currentItemIndex = currentItemIndex;
            listener.onQueuePositionChanged(oldIndex, currentItemIndex);
        }
    }
}
