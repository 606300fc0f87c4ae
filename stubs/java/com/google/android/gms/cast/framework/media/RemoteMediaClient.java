/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * is not served here: the members the player framework calls. The session manager stands in for the
 * cast device: startSession connects a session at once, and its RemoteMediaClient plays on an
 * in-memory clock.
 */
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.concurrent.CopyOnWriteArrayList;

/** Plays media on the session's receiver and reports its status to registered callbacks. */
public class RemoteMediaClient {

    /** Status callbacks; each does nothing until overridden. */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }
    }

    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long positionMs;
    private long playingSince;

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaInfo media, MediaLoadOptions options) {
        mediaInfo = media;
        positionMs = options.getPlayPosition();
        setState(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        for (Callback callback : callbacks) {
            callback.onMetadataUpdated();
        }
        notifyStatus();
    }

    public void play() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PLAYING);
            notifyStatus();
        }
    }

    public void pause() {
        if (mediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PAUSED);
            notifyStatus();
        }
    }

    public void stop() {
        positionMs = 0;
        setState(MediaStatus.PLAYER_STATE_IDLE);
        notifyStatus();
    }

    public void seek(long position) {
        positionMs = position;
        playingSince = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    public void requestStatus() {
        notifyStatus();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public long getApproximateStreamPosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            return positionMs + (SystemClock.elapsedRealtime() - playingSince);
        }
        return positionMs;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    private void setState(int state) {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING && state != MediaStatus.PLAYER_STATE_PLAYING) {
            positionMs += SystemClock.elapsedRealtime() - playingSince;
        }
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            playingSince = SystemClock.elapsedRealtime();
        }
        playerState = state;
    }

    private void notifyStatus() {
        for (Callback callback : callbacks) {
            callback.onStatusUpdated();
        }
    }
}
