package castplayer;

import android.view.Menu;

import com.google.android.gms.cast.MediaInfo;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Observer;

import app.player.media.AudioEventListener;
import app.player.media.PositionMarkerList;
import app.player.media.UrlDecorator;
import notification.NotificationController;

/**
 * The cast player the app drives (com.renvolia.framework.chromecast.AimChromecast, or its Cast V3
 * form app.cast.ChromecastPlayer): connection and playback on the cast device, the on-demand
 * playlist, the cast notification and the state its observers follow.
 */
public interface CastPlayer {

    void initialize(MainApplication context, String appId);

    void addObserver(Observer observer);

    void deleteObserver(Observer observer);

    void setPlaylist(ArrayList<OnDemandItem> onDemandItems, int index);

    void setUrlDecorator(UrlDecorator urlDecorator);

    void setDefaultTimeout();

    void setStreamTimeout();

    void addAudioEventListener(AudioEventListener listener);

    void removeAudioEventListener(AudioEventListener listener);

    void setUpMediaRouteButton(Menu menu);

    void stopApp();

    void dismissNotification();

    void setSessionGuid(String sessionGuid);

    void release();

    void setStreamMarkers(PositionMarkerList markers);

    OnDemandInfo getOnDemandInfo(String id);

    void setStreamInfo(String logoUrl, String station, String onAir);

    void resetState();

    void startService(Class clazz, boolean fromBackground);

    void setServiceClass(Class clazz);

    NotificationController.Builder getRouteInfo();

    void setMediaCallback(PositionMarkerList callback);

    void sendCustomMessage(Class clazz, String namespace, Object payload, boolean ignore);

    void setMediaId(String value);

    void loadMedia(MediaInfo mediaInfo, boolean live, int position, JSONObject customData);

    void setOnDemandItems(OnDemandItem[] onDemandItems);

    void togglePlayback();

    void stop();

    boolean isPreRollPending();

    boolean isLive();

    void seekTo(int positionMs);

    void play();

    void close();

    void setChannel(String value);

    int getPosition();

    int getDuration();

    void next();

    void reset();

    void resetPlayer();

    void previous();

    int getVolume();

    String getSessionGuid();

    boolean isCastAvailable();

    boolean isIdle();

    boolean isLoading();

    boolean isOnDemandPlaying();

    boolean isConnected();

    boolean isPaused();

    boolean isPlaying();

    boolean isReady();

    void onRequestComplete(int positionMs, JSONObject prevPlaybackInfo);

    void refreshRemoteState();
}
