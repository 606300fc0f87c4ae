package com.bratebex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bratebex.listen.model.OblenoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;
import standin.StandInServer;

/** The audio-ad SDK on the phone: started by the splash, it hands the live stream's URL to the player. */
@RunWith(RobolectricTestRunner.class)
public class AudioAdSdkStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void aLiveStationGoesOutThroughTheAdSdksStreamManager() throws Exception {
        Activity main = Start.open();
        assertTrue(OblenoManager.getInstance().isInitialised());

        UserTaps.playStation(main, "fre1");
        // the URL that the SDK's stream manager gave back is the one the player asks the stand-in for
        String played = UserTaps.listen();
        assertEquals(OblenoManager.getInstance().getCurrentStreamUrl(), played);
        assertEquals("/audio/fre1.mp3", StandInServer.requests("/audio/").get(0).getPath());
    }
}
