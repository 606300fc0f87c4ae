package com.obleno.core.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.Surface;

import com.ad.core.adBaseManager.AdBaseManager;
import com.ad.core.streaming.AdManagerStreamingSettings;
import com.ad.core.streaming.AdStreamManager;
import com.ad.core.streaming.DvrBufferInfo;
import com.obleno.common.AdPlayer;
import com.obleno.common.macro.PlayerCapabilities;
import com.obleno.common.macro.PlayerState;
import com.obleno.common.video.AdVideoState;
import com.obleno.core.OblenoCoreManager;
import com.obleno.core.privacy.GDPRConsent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import obleno.OblenoSdk;
import obleno.OblenoSdkConfig;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.AdServerApi;
import standin.StandInServer;

/** A stream with ad insertion, the way the app drives it with itself as the player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OblenoAdStreamManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        AdServerApi.install();
    }

    @Test
    public void metadataAdBreakStartsAndEndsTheBreakAndFiresTheAdsPings() {
        StandInServer.requests().clear();
        OblenoSdk.init(RuntimeEnvironment.getApplication(), new OblenoSdkConfig("install-1", "player-1"));
        OblenoCoreManager.INSTANCE.setGdprConsent(GDPRConsent.GRANTED);
        StreamPlayer player = new StreamPlayer();
        OblenoAdStreamManager manager = new OblenoAdStreamManager(new AdManagerStreamingSettings.Builder().adPlayerInstance(player).build());
        Recorder listener = new Recorder();
        manager.addListener(listener);

        String stream = "https://stream.stationconfig.example/live.mp3?aw_0_1st.playerId=player-1";
        manager.play(stream);
        assertEquals(Collections.singletonList("will:" + stream), listener.calls);
        assertEquals(stream, player.loaded);
        manager.pause();
        manager.resume();
        assertEquals(Boolean.TRUE, player.playing);

        String marker = "https://ads.audioad.example/vast/inline.xml?insertionType=midroll&durationMilliseconds=4000&adId=ad-1";
        manager.onMetadataFromPlayer(Collections.singletonList(new AdPlayer.MetadataItem("url", marker)), System.currentTimeMillis());
        assertTrue(listener.calls.contains("breakStarted"));
        assertTrue(waitFor(() -> !StandInServer.requests("/track/impression").isEmpty()));
        RecordedRequest impression = StandInServer.requests("/track/impression").get(0);
        assertTrue(impression.getRequestUrl().queryParameter("ts").matches("\\d{4}-\\d\\d-\\d\\dT.*"));
        assertEquals("https://ads.audioad.example/media/spot.wav", impression.getRequestUrl().queryParameter("asset"));
        // The ad's playhead runs with the stream: half of its 4 s brings the first two quartiles.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertTrue(waitFor(() -> StandInServer.requests("/track/midpoint").size() == 1));
        assertEquals(1, StandInServer.requests("/track/firstQuartile").size());
        assertTrue(StandInServer.requests("/track/thirdQuartile").isEmpty());

        manager.stop();
        assertTrue(listener.calls.contains("breakEnded"));
        assertEquals(Boolean.FALSE, player.playing);
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    static final class Recorder implements AdStreamManager.Listener {
        final List<String> calls = new ArrayList<>();

        @Override public void willStartPlayingUrl(AdStreamManager manager, Uri url) { calls.add("will:" + url); }
        @Override public void didPausePlayingUrl(AdStreamManager manager, Uri url) { calls.add("paused"); }
        @Override public void didResumePlayingUrl(AdStreamManager manager, Uri url) { calls.add("resumed"); }
        @Override public void didFinishPlayingUrl(AdStreamManager manager, Uri url) { calls.add("finished"); }
        @Override public void onError(AdStreamManager manager, Error error) { calls.add("error:" + error.getMessage()); }
        @Override public void onMetadataChanged(AdStreamManager manager, AdPlayer.MetadataItem metadata) { calls.add("metadata"); }
        @Override public void adBreakStarted(AdStreamManager manager, AdBaseManager adBaseManager) { calls.add("breakStarted"); }
        @Override public void adBreakEnded(AdStreamManager manager, AdBaseManager adBaseManager) { calls.add("breakEnded"); }
        @Override public void onDvrMetadataReceived(AdStreamManager manager, DvrBufferInfo dvrMetadata) { calls.add("dvr"); }
    }

    /** A stream player like the app's: it is told what to play and plays it elsewhere. */
    static final class StreamPlayer implements AdPlayer {
        String loaded;
        Boolean playing;
        boolean cacheHint;
        boolean enqueueHint;
        float volume = 1f;

        @Override public String getName() { return "stream"; }
        @Override public String getVersion() { return "1"; }
        @Override public boolean getCacheAssetsHint() { return cacheHint; }
        @Override public void setCacheAssetsHint(boolean hint) { cacheHint = hint; }
        @Override public boolean getEnqueueEnabledHint() { return enqueueHint; }
        @Override public void setEnqueueEnabledHint(boolean hint) { enqueueHint = hint; }
        @Override public double getCurrentTime() { return 0; }
        @Override public Double getDuration() { return null; }
        @Override public List<PlayerCapabilities> getPlayerCapabilities() { return null; }
        @Override public List<PlayerState> getPlayerState() { return null; }
        @Override public float getVolume() { return volume; }
        @Override public void setVolume(float volume) { this.volume = volume; }
        @Override public boolean isBufferingWhilePaused() { return false; }
        @Override public Status status() { return null; }
        @Override public void load(String url) { loaded = url; }
        @Override public void enqueue(String url, int index) { }
        @Override public void dequeue(int index) { }
        @Override public void play() { playing = true; }
        @Override public void pause() { playing = false; }
        @Override public void reset() { playing = false; }
        @Override public void seekTo(double time) { }
        @Override public void seekToTrackEnd() { }
        @Override public void setVideoState(AdVideoState state) { }
        @Override public void setVideoSurface(Surface surface) { }
        @Override public void clearVideoSurface(Surface surface) { }
        @Override public void addListener(Listener listener) { }
        @Override public void removeListener(Listener listener) { }
    }
}
