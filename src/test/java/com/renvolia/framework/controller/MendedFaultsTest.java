package com.renvolia.framework.controller;

import static org.junit.Assert.assertEquals;

import app.advert.AdvertLoader;
import app.advert.AdvertPlayer;

import com.bratebex.listen.model.AlexaPromotionManager;
import com.bratebex.listen.model.TracklistFeed;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import playout.TrackInfo;

/** Slips that gave wrong results (the live stream's own order is checked by MainApplicationTest's playback). */
@RunWith(RobolectricTestRunner.class)
public class MendedFaultsTest {

    @Test
    public void theMendedSlipsGiveTheirRightResults() throws Exception {
        // a track keeps its mime type and its media type apart
        TrackInfo track = new TrackInfo("Station", "", "http://hq", "http://lq", "", "audio/mpeg", "audio");
        assertEquals("audio/mpeg", track.get("mimeType"));
        assertEquals("audio", track.get("mediaType"));

        // the first display of the voice-assistant promotion counts as one
        AlexaPromotionManager.getInstance().setDialogShown();
        assertEquals(1, AlexaPromotionManager.getInstance().getDisplayCount());

        // the pre-roll unit's advert is chosen; a unit without a type is passed over
        AdvertLoader loader = new AdvertLoader();
        loader.handleJsonObject(new JSONObject("{\"adUnits\": [{\"id\": \"u0\", \"adverts\": [{\"id\": \"untyped\", \"imageUrl\": \"http://img\", \"displayTime\": \"15\"}]},"
                + " {\"type\": \"preroll\", \"id\": \"u1\", \"adverts\": [{\"id\": \"advert1\", \"imageUrl\": \"http://img\", \"displayTime\": \"15\"}]}]}"));
        AdvertPlayer player = new AdvertPlayer();
        player.loader = loader;
        player.update(loader, loader.adUnitsJson);
        assertEquals("advert1", player.currentAdvert.id);

        // an episode's track ends its duration after its start, the station's delay taken off once
        TracklistFeed tracks = new TracklistFeed();
        tracks.setPubDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-01 10:00:00").getTime());
        tracks.setTracklistOffsetSecs(10);
        tracks.parseData(new ByteArrayInputStream("[{\"nowPlayingTime\": \"2024-01-01 10:01:30\", \"nowPlayingDuration\": 200}]".getBytes()));
        assertEquals(80000, tracks.getTracks().get(0).startPositionMs);
        assertEquals(280000, tracks.getTracks().get(0).endPositionMs);
    }
}
