/*
 * Singleton media session callback that maps play, pause, stop, next and previous commands onto
 * the application's on-demand and streaming players. It holds the MainApplication through a
 * WeakReference, so each callback fetches it first and does nothing once it has been collected.
 * The constructor configures the session and registers the callback last; ensureSessionActive,
 * setPlaybackState and setQueue drive the session afterwards and do nothing when session is null.
 */
package util;

import android.annotation.TargetApi;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandService;
import com.renvolia.framework.player.StreamingApplication;
import com.renvolia.framework.player.StreamingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(21)
public final class MediaSessionController extends MediaSessionCompat.Callback {

  public MediaSessionCompat session;
  public final WeakReference<MainApplication> appContext;
  public static MediaSessionController instance;

  /**
   * Only the first call's app is used; later calls return the existing instance whatever app they
   * pass.
   */
  public static MediaSessionController getInstance(MainApplication app) {
    if (instance == null)
      instance = new MediaSessionController(app);
    return instance;
  }

  public MediaSessionController(MainApplication app) {
    new ArrayList<>();
    appContext = new WeakReference<>(app);
    session = new MediaSessionCompat(getApplication(), "simple player session", null, null);

    // These flags let the session receive hardware media buttons and transport controls.
    session.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
        | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

    final Bundle extras = new Bundle();
    // Asks car media UIs to keep room for the skip-next and skip-previous buttons even when those
    // actions are not currently available.
    extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
    extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);
    session.setExtras(extras);

    // A null token throws, and that or any controller error is printed and swallowed, so
    // construction continues.
    try {
      MainApplication application = getApplication();
      MediaSessionCompat.Token token = session.getSessionToken();
      new ConcurrentHashMap<>();
      if (token == null) {
        throw new IllegalArgumentException("sessionToken must not be null");
      }
      new MediaControllerCompat(application, token);
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // Registered last, so commands arrive only after flags and extras are in place.
    session.setCallback(this, null);
  }

  public MainApplication getApplication() {
    return appContext.get();
  }

  /**
   * On-demand playback takes priority; streaming stops only when isOnDemandPlaying is false,
   * isOnDemandPlaying2 is false and streaming is playing.
   */
  @Override public void onStop() {
    MainApplication app = getApplication();
    if (app == null)
      return;

    if (app.isOnDemandPlaying()) {
      app.stopPlayback();
    }
    else if (!app.isOnDemandPlaying2() && app.isStreamingPlaying()) {
      app.stopPlayer();
    }
  }

  /**
   * When isOnDemandPlaying2 holds, replay is called; a stream start is sent only when neither
   * on-demand nor streaming reports playing.
   */
  @Override public void onPlay() {
    MainApplication app = getApplication();
    if (app == null)
      return;

    if (app.isOnDemandPlaying2()) {
      app.replay();
    }
    else if (!app.isOnDemandPlaying() && !app.isStreamingPlaying()) {
      app.sendStreamStart();
    }
  }

  /**
   * When isOnDemandPlaying holds, this calls replay, the same call onPlay uses; otherwise a
   * playing stream is stopped with stopPlayer.
   */
  @Override public void onPause() {
    MainApplication app = getApplication();
    if (app == null)
      return;

    if (app.isOnDemandPlaying()) {
      app.replay();
    }
    else if (!app.isOnDemandPlaying2() && app.isStreamingPlaying()) {
      app.stopPlayer();
    }
  }

  /**
   * On-demand takes priority over streaming, and within each service the native player is tried
   * before Exo. When the binder, the service or both players are null, nothing happens.
   */
  @Override public void onSkipToNext() {
    MainApplication app = getApplication();
    if (app == null)
      return;
    if (app.isOnDemandPlaying() || app.isOnDemandPlaying2()) {
      final OnDemandService demandService =
          app.onDemandBinder == null ? null : (OnDemandService) app.onDemandBinder.service;
      if (demandService != null) {
        if (demandService.nativePlayer != null) {
          demandService.nativePlayer.playNext();
        }
        else if (demandService.exoPlayer != null) {
          demandService.exoPlayer.playNext();
        }
      }
    }
    else if (!app.isOnDemandPlaying2() && app.isStreamingPlaying()) {
      final StreamingService streamingService =
          app.streamingBinder == null ? null : (StreamingService) app.streamingBinder.service;
      if (streamingService != null) {
        if (streamingService.nativeBinder != null) {
          streamingService.nativeBinder.dispatchEvent(StreamingApplication.PlayerState.NEXT, null);
        }
        else if (streamingService.exoBinder != null) {
          streamingService.exoBinder.dispatchEvent(StreamingApplication.PlayerState.NEXT, null);
        }
      }
    }
  }

  /**
   * Follows the same order as onSkipToNext, with playPrevious and PREVIOUS in place of playNext
   * and NEXT.
   */
  @Override public void onSkipToPrevious() {
    MainApplication app = getApplication();
    if (app == null)
      return;
    if (app.isOnDemandPlaying() || app.isOnDemandPlaying2()) {
      final OnDemandService demandService =
          app.onDemandBinder == null ? null : (OnDemandService) app.onDemandBinder.service;
      if (demandService != null) {
        if (demandService.nativePlayer != null) {
          demandService.nativePlayer.playPrevious();
        }
        else if (demandService.exoPlayer != null) {
          demandService.exoPlayer.playPrevious();
        }
      }
    }
    else if (!app.isOnDemandPlaying2() && app.isStreamingPlaying()) {
      final StreamingService streamingService =
          app.streamingBinder == null ? null : (StreamingService) app.streamingBinder.service;
      if (streamingService != null) {
        if (streamingService.nativeBinder != null) {
          streamingService.nativeBinder.dispatchEvent(
              StreamingApplication.PlayerState.PREVIOUS, null);
        }
        else if (streamingService.exoBinder != null) {
          streamingService.exoBinder.dispatchEvent(
              StreamingApplication.PlayerState.PREVIOUS, null);
        }
      }
    }
  }

  public void ensureSessionActive() {
    if (session == null) {
      return;
    }
    // Repeated calls do nothing once the session is active.
    if (!session.isActive()) {
      session.setActive(true);
    }
  }

  public void setPlaybackState(PlaybackStateCompat playbackState) {
    if (session == null) {
      return;
    }
    AppLog.debug("setPlaybackState : " + playbackState.toString());
    // Errors from the session are printed and swallowed, so callers never see them.
    try {
      session.setPlaybackState(playbackState);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setQueue(ArrayList<MediaSessionCompat.QueueItem> queue) {
    if (session == null) {
      return;
    }
    session.setQueue(queue);
  }
}
