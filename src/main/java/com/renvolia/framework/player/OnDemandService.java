/*
 * Hosts the on-demand player as a bound Android service and turns action intents into player
 * calls. onBind builds a new player binder, either an AdBreakCollector or an ExoAudioPlayer, and
 * stores it in the field of its type. Every other handler then forwards to nativePlayer when that
 * field is set, and otherwise to exoPlayer. onStartCommand ignores all intents while the
 * AimChromecast instance reports a connection. It always returns START_NOT_STICKY, so the system
 * does not recreate the service after killing it.
 */
package com.renvolia.framework.player;

import android.content.Intent;
import android.os.IBinder;

import com.renvolia.framework.chromecast.AimChromecast;

public class OnDemandService extends AudioService {
    /**
     * Static, so a change applies to every later bind in the process; intents carrying a NATIVE or
     * EXO extra override it.
     */
    public static AudioLibrary defaultLibrary = AudioLibrary.NATIVE; // set to EXO to change default library

    // the binder created on the last bind; the native one takes precedence when both are set
    public AdBreakCollector nativePlayer = null;
    public ExoAudioPlayer exoPlayer = null;

    /**
     * Only one player is touched even when both fields are set. When the player is paused it calls
     * refreshMediaSessionOnNoisy, otherwise registerNoisyReceiver. If neither field is set,
     * nothing happens.
     */
    public final void togglePlayback() {
        if (nativePlayer != null) {
            if (nativePlayer.isPaused) {
                nativePlayer.refreshMediaSessionOnNoisy();
            } else {
                nativePlayer.registerNoisyReceiver();
            }
        } else if (exoPlayer != null) {
            if (exoPlayer.paused) {
                exoPlayer.refreshMediaSessionOnNoisy();
            } else {
                exoPlayer.registerNoisyReceiver();
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // an explicit NATIVE/EXO extra picks the library, otherwise the default is used;
        // a new binder is created on every bind
        if (intent.getExtras() == null || (!intent.getExtras().containsKey("NATIVE") && !intent.getExtras().containsKey("EXO"))) {
            if(defaultLibrary == AudioLibrary.EXO) {
                exoPlayer = new ExoAudioPlayer(this);
                exoPlayer.attachService(this);
                return exoPlayer;
            } else {
                nativePlayer = new AdBreakCollector();
                nativePlayer.attachService(this);
                return nativePlayer;
            }
        } else {
            // Once either key is present, only a true EXO value selects ExoAudioPlayer. For
            // example, EXO=false, or NATIVE alone, gives the native player.
            if (intent.getExtras().getBoolean("EXO")) {
                exoPlayer = new ExoAudioPlayer(this);
                exoPlayer.attachService(this);
                return exoPlayer;
            } else {
                nativePlayer = new AdBreakCollector();
                nativePlayer.attachService(this);
                return nativePlayer;
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public final void onDestroy() {
        // clean up
        if (nativePlayer != null) {
            nativePlayer.onPlay();
        }
        if (exoPlayer != null) {
            exoPlayer.onPlay();
        }
        super.onDestroy();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // onBeforeStream runs before cancelNotification, and only on the preferred player.
        if (nativePlayer != null) {
            nativePlayer.onBeforeStream();
            nativePlayer.cancelNotification();
        } else if (exoPlayer != null) {
            exoPlayer.onBeforeStream();
            exoPlayer.cancelNotification();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !AimChromecast.getInstance().isConnected()) {
            String action = intent.getAction();
            if (action != null) {
                // Each action name is the runtime class's package plus a suffix; for a service in
                // com.renvolia.framework.player, "com.renvolia.framework.player.action.PLAY"
                // matches.
                if (action.equals(getClass().getPackage().getName() + ".action.PLAY")) {
                    togglePlayback();
                } else if (action.equals(getClass().getPackage().getName() + ".action.STOP")) {
                    if (nativePlayer != null) {
                        nativePlayer.onBeforeStream();
                    } else if (exoPlayer != null) {
                        exoPlayer.onBeforeStream();
                    }
                } else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
                    if (nativePlayer != null) {
                        nativePlayer.refreshMediaSessionOnNoisy();
                    } else if (exoPlayer != null) {
                        exoPlayer.refreshMediaSessionOnNoisy();
                    }
                } else if (action.equals(getClass().getPackage().getName() + ".action.PLAY_PAUSE")) {
                    // Stays false when no player is bound, so the else branch calls
                    // togglePlayback, which then does nothing.
                    boolean isPlaying = false;
                    if (nativePlayer != null) {
                        isPlaying = nativePlayer.isPlaying();
                    } else if (exoPlayer != null) {
                        isPlaying = exoPlayer.isPlaying();
                    }

                    if (isPlaying) {
                        if (nativePlayer != null) {
                            nativePlayer.refreshMediaSessionOnNoisy();
                        } else if (exoPlayer != null) {
                            exoPlayer.refreshMediaSessionOnNoisy();
                        }
                    } else {
                        togglePlayback();
                    }
                } else if (action.equals(getClass().getPackage().getName() + ".action.NEXT")) {
                    if (nativePlayer != null) {
                        nativePlayer.playNext();
                    } else if (exoPlayer != null) {
                        exoPlayer.playNext();
                    }
                } else if (action.equals(getClass().getPackage().getName() + ".action.PREVIOUS")) {
                    if (nativePlayer != null) {
                        nativePlayer.playPrevious();
                    } else if (exoPlayer != null) {
                        exoPlayer.playPrevious();
                    }
                } else if (action.equals(getClass().getPackage().getName() + ".action.FORWARD")) {
                    if (nativePlayer != null) {
                        // Steps forward by bufferTimeoutMs and moves to the next item when the
                        // target reaches the end. Example: position 50000 ms, step 30000 ms and
                        // duration 70000 ms give 80000, which is not below 70000, so playNext is
                        // called.
                        long playTo = nativePlayer.getPosition() + nativePlayer.bufferTimeoutMs;
                        if (playTo < nativePlayer.getDuration()) {
                            nativePlayer.seekTo((int) playTo);
                        } else {
                            nativePlayer.playNext();
                        }
                    } else if (exoPlayer != null) {
                        long playTo = exoPlayer.getPosition() + exoPlayer.bufferTimeoutMs;
                        if (playTo < exoPlayer.getDuration()) {
                            exoPlayer.seekTo((int) playTo);
                        } else {
                            exoPlayer.playNext();
                        }
                    }
                } else if (action.equals(getClass().getPackage().getName() + ".action.REWIND")) {
                    if (nativePlayer != null) {
                        // Steps back by progressIntervalMs and clamps at the start. Example:
                        // position 5000 ms with an interval of 10000 ms gives -5000, so seekTo(0)
                        // is called. A target of exactly 0 also takes the clamped branch, with the
                        // same result.
                        long playTo = nativePlayer.getPosition() - nativePlayer.progressIntervalMs;
                        if (playTo > 0) {
                            nativePlayer.seekTo((int) playTo);
                        } else {
                            nativePlayer.seekTo(0);
                        }
                    } else if (exoPlayer != null) {
                        long playTo = exoPlayer.getPosition() - exoPlayer.progressIntervalMs;
                        if (playTo > 0) {
                            exoPlayer.seekTo((int) playTo);
                        } else {
                            exoPlayer.seekTo(0);
                        }
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }
}
