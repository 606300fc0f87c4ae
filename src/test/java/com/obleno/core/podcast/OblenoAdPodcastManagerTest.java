package com.obleno.core.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.Surface;

import com.ad.core.podcast.AdPodcastManagerSettings;
import com.obleno.common.AdPlayer;
import com.obleno.common.macro.PlayerCapabilities;
import com.obleno.common.macro.PlayerState;
import com.obleno.common.video.AdVideoState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.obleno.obfuscated.rad.CleanupTask;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import obleno.OblenoSdk;
import obleno.OblenoSdkConfig;

import okhttp3.HttpUrl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServerApi;
import standin.StandInServer;
import store.JsonListConverter;

/** A podcast's session and VAST are fetched, its ad breaks built and played with their pings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OblenoAdPodcastManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        AdServerApi.install();
    }

    @After
    public void closeRadStore() throws Exception {
        if (JsonListConverter.INSTANCE.getDatabase() != null) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new CleanupTask(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void podcastAdBreakStartsAtItsPositionWithItsImpression() {
        OblenoSdk.init(RuntimeEnvironment.getApplication(), new OblenoSdkConfig("install-1", "player-1"));
        PodcastPlayer player = new PodcastPlayer();
        OblenoAdPodcastManager manager = new OblenoAdPodcastManager(new AdPodcastManagerSettings.Builder().adPlayerInstance(player).build());
        String episode = "https://ads.audioad.example/podcast/episode.mp3";
        manager.play(Uri.parse(episode));
        assertTrue(waitFor(() -> episode.equals(player.loaded)));
        HttpUrl vastRequest = StandInServer.requests("/podcast/").get(1).getRequestUrl();
        assertEquals("1", vastRequest.queryParameter("vast"));
        assertEquals(36, vastRequest.queryParameter("sessionId").length());

        player.time = 4.0;
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(StandInServer.requests("/track/podcast-impression").isEmpty());
        player.time = 10.5;
        assertTrue(waitFor(() -> StandInServer.requests("/track/podcast-impression").size() == 1));
        // Half of the ad's 10 s later its midpoint goes out.
        ShadowLooper.idleMainLooper(5100, TimeUnit.MILLISECONDS);
        assertTrue(waitFor(() -> StandInServer.requests("/track/podcast-midpoint").size() == 1));
    }

    /** The player's RAD metadata becomes listening events, stored as playback passes them and sent. */
    @Test
    public void radEventsPassedInPlaybackAreStoredAndSent() throws Exception {
        OblenoSdk.init(RuntimeEnvironment.getApplication(), new OblenoSdkConfig("install-1", "player-1"));
        PodcastPlayer player = new PodcastPlayer();
        OblenoAdPodcastManager manager = new OblenoAdPodcastManager(new AdPodcastManagerSettings.Builder().adPlayerInstance(player).build());
        String episode = "https://ads.audioad.example/podcast/rad.mp3";
        manager.play(Uri.parse(episode));
        assertTrue(waitFor(() -> episode.equals(player.loaded)));
        String rad = "{\"remoteAudioData\":{\"podcastId\":\"p1\",\"trackingUrls\":[\"https://ads.audioad.example/track/rad\"],"
                + "\"events\":[{\"eventTime\":\"00:00:30.000\",\"label\":\"mid\"},{\"eventTime\":\"00:00:01.500\",\"label\":\"intro\"}]}}";
        new ArrayList<>(player.listeners).forEach(l -> l.onMetadata(List.of(new AdPlayer.MetadataItem("RAD", rad))));
        player.time = 2.0;
        assertTrue(waitFor(() -> JsonListConverter.INSTANCE.getDatabase() != null && !JsonListConverter.INSTANCE.getDatabase().eventDao().getTrackingUrls().isEmpty()));
        manager.stop();
        StandInServer.requests().clear();
        // The scheduler sends the stored events at its next run, an hour on.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        assertTrue(waitFor(() -> StandInServer.requests("/track/rad").size() == 1));
        JSONObject session = new JSONObject(StandInServer.requests("/track/rad").get(0).getBody().readUtf8()).getJSONArray("audioSessions").getJSONObject(0);
        assertEquals("p1", session.getString("podcastId"));
        assertEquals(1, session.getJSONArray("events").length());
        assertEquals("intro", session.getJSONArray("events").getJSONObject(0).getString("label"));
        StandInServer.requests().clear();
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** A player whose playhead the test moves. */
    static final class PodcastPlayer implements AdPlayer {
        final List<Listener> listeners = new ArrayList<>();
        String loaded;
        double time;
        boolean cacheHint;
        boolean enqueueHint;
        float volume = 1f;

        @Override public String getName() { return "podcast"; }
        @Override public String getVersion() { return "1"; }
        @Override public boolean getCacheAssetsHint() { return cacheHint; }
        @Override public void setCacheAssetsHint(boolean hint) { cacheHint = hint; }
        @Override public boolean getEnqueueEnabledHint() { return enqueueHint; }
        @Override public void setEnqueueEnabledHint(boolean hint) { enqueueHint = hint; }
        @Override public double getCurrentTime() { return time; }
        @Override public Double getDuration() { return 60.0; }
        @Override public List<PlayerCapabilities> getPlayerCapabilities() { return null; }
        @Override public List<PlayerState> getPlayerState() { return null; }
        @Override public float getVolume() { return volume; }
        @Override public void setVolume(float volume) { this.volume = volume; }
        @Override public boolean isBufferingWhilePaused() { return false; }
        @Override public Status status() { return Status.PLAYING; }
        @Override public void load(String url) { loaded = url; }
        @Override public void enqueue(String url, int index) { }
        @Override public void dequeue(int index) { }
        @Override public void play() { new ArrayList<>(listeners).forEach(Listener::onPlay); }
        @Override public void pause() { }
        @Override public void reset() { }
        @Override public void seekTo(double time) { this.time = time; }
        @Override public void seekToTrackEnd() { }
        @Override public void setVideoState(AdVideoState state) { }
        @Override public void setVideoSurface(Surface surface) { }
        @Override public void clearVideoSurface(Surface surface) { }
        @Override public void addListener(Listener listener) { listeners.add(listener); }
        @Override public void removeListener(Listener listener) { listeners.remove(listener); }
    }
}
