package com.renvolia.framework.player;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.StreamingApplication.PlayerState;

import util.NetworkUtils;

import uk.co.freeradio.R;

/**
 * The on-demand binder that plays items with the platform MediaPlayer (the NATIVE library of
 * OnDemandService): it prepares the current item, toggles pause, seeks, moves through the list
 * when an item ends and reports progress once a second, keeping each item's position in the
 * database so that it resumes there.
 */
public final class AdBreakCollector extends OnDemandServiceBinder {

    public MediaPlayer player;
    public boolean isPaused;
    public boolean prepared;
    private volatile int requestGeneration;

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared || isPaused) {
                return;
            }
            try {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                if (duration > 0) {
                    Bundle data = new Bundle();
                    data.putInt("progressPercent", (int) (position * 100L / duration));
                    data.putInt("progressMs", position);
                    data.putInt("durationMs", duration);
                    notifyState(PlayerState.PROGRESS, data);
                    OnDemandItem item = currentItem();
                    if (database != null && item != null) {
                        database.savePosition(position, duration, item.id != null ? item.id : item.hqUrl);
                    }
                }
                handler.postDelayed(this, 1000);
            } catch (IllegalStateException e) {
                AppLog.error("IllegalStateException: " + e.getMessage());
            }
        }
    };

    private OnDemandItem currentItem() {
        return items != null && currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /** Starts the current item: its address is resolved (and decorated) on a worker thread. */
    @Override
    public void registerNoisyReceiver() {
        final OnDemandItem item = currentItem();
        if (item == null) {
            return;
        }
        super.registerNoisyReceiver();
        isPaused = false;
        paused = false;
        requestGeneration++;
        if (workerThread != null) {
            workerThread.interrupt();
        }
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The low-quality address is played off Wi-Fi when the item has one.
                String url = item.lqUrl != null && !NetworkUtils.isWifiConnected(context) ? item.lqUrl : item.hqUrl;
                if (sessionCallback == null) {
                    onUrlDecorated(url);
                } else {
                    sessionCallback.decorateOnDemandUrl(url, AdBreakCollector.this);
                }
            }
        });
        workerThread.start();
    }

    @Override
    public synchronized void onUrlDecorated(final String url) {
        if (workerThread == null || Thread.currentThread().isInterrupted()) {
            return;
        }
        workerThread = null;
        final int generation = requestGeneration;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (generation != requestGeneration) {
                    return;
                }
                releaseItemPlayer();
                final MediaPlayer mp = new MediaPlayer();
                player = mp;
                prepared = false;
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer p) {
                        if (p != player) {
                            return;
                        }
                        prepared = true;
                        if (lastPosition > 0) {
                            p.seekTo(lastPosition);
                            lastPosition = -1;
                        }
                        p.start();
                        state = PlayerState.PLAYING;
                        if (listener != null) {
                            listener.onStateChanged(PlayerState.PLAYING);
                        }
                        notifyState(PlayerState.PLAYING, null);
                        showCurrentItem();
                        handler.removeCallbacks(progressRunnable);
                        handler.postDelayed(progressRunnable, 1000);
                    }
                });
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer p) {
                        if (p != player) {
                            return;
                        }
                        int before = currentIndex;
                        playNext();
                        if (currentIndex == before) {
                            releaseItemPlayer();
                            cancelNotification();
                            if (listener != null) {
                                listener.onStateChanged(PlayerState.COMPLETE);
                                listener.onStateChanged(PlayerState.STOPPED);
                            }
                            notifyState(state = PlayerState.COMPLETE, null);
                            notifyState(state = PlayerState.STOPPED, null);
                        }
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer p, int what, int extra) {
                        AppLog.error("onError [" + what + "] with extra [" + extra + "]");
                        releaseItemPlayer();
                        if (listener != null) {
                            listener.showError("");
                            listener.onStateChanged(PlayerState.STOPPED);
                        }
                        notifyState(state = PlayerState.STOPPED, null);
                        return true;
                    }
                });
                try {
                    mp.setDataSource(url);
                    if (listener != null) {
                        listener.onStateChanged(PlayerState.BUFFERING);
                    }
                    notifyState(state = PlayerState.BUFFERING, null);
                    mp.prepareAsync();
                } catch (Exception e) {
                    AppLog.error("Exception: " + e.getMessage());
                    releaseItemPlayer();
                    notifyState(state = PlayerState.STOPPED, null);
                }
            }
        });
    }

    /** Pauses a playing item, or resumes a paused one. */
    @Override
    public void refreshMediaSessionOnNoisy() {
        super.refreshMediaSessionOnNoisy();
        if (player == null || !prepared) {
            return;
        }
        if (!isPaused) {
            player.pause();
            isPaused = paused = true;
            handler.removeCallbacks(progressRunnable);
            if (listener != null) {
                listener.onStateChanged(PlayerState.PAUSED);
            }
            notifyState(state = PlayerState.PAUSED, null);
        } else {
            player.start();
            isPaused = paused = false;
            handler.postDelayed(progressRunnable, 1000);
            if (listener != null) {
                listener.onStateChanged(PlayerState.PLAYING);
            }
            notifyState(state = PlayerState.PLAYING, null);
        }
        OnDemandItem item = currentItem();
        if (notificationManager != null && item != null) {
            notificationManager.update(notificationIcon, defaultArtwork, context.getString(R.string.notification_playing).replace("#STREAM#", item.title), item.title, item.description, isPlaying(), paused);
        }
    }

    @Override
    public void seekTo(int position) {
        super.seekTo(position);
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    @Override
    public void onPause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public int getPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Stops the current item. */
    @Override
    public void onBeforeStream() {
        requestGeneration++;
        if (player == null && !isPaused && workerThread == null) {
            return;
        }
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        try {
            context.unregisterReceiver(noisyReceiver);
        } catch (Exception ignored) {
        }
        releaseItemPlayer();
        isPaused = paused = false;
        if (listener != null) {
            listener.onStateChanged(PlayerState.STOPPED);
        }
        notifyState(state = PlayerState.STOPPED, null);
        cancelNotification();
    }

    @Override
    public void onReleased() {
        releaseItemPlayer();
    }

    /** Stops and ends the service. */
    @Override
    public void onPlay() {
        onBeforeStream();
        cancelNotification();
        if (service != null) {
            service.stopSelf();
        }
    }

    private void releaseItemPlayer() {
        handler.removeCallbacks(progressRunnable);
        MediaPlayer mp = player;
        player = null;
        prepared = false;
        if (mp != null) {
            new ReleasePlayerThread(mp).start();
        }
    }
}
