package com.bratebex.listen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import analytics2.SerendipityTracker;

import com.renvolia.framework.controller.MainApplication;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NorrilorApi;
import standin.Start;
import standin.StandInServer;
import uk.co.freeradio.R;

/** The location SDK: started with the config's credentials, it counts the station a user listens to. */
@RunWith(RobolectricTestRunner.class)
public class LocationSdkStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void theStationListenedToIsSentWithTheUsersConsent() throws Exception {
        Activity main = Start.open();
        assertTrue(SerendipityTracker.getInstance().enabled);

        UserTaps.playStation(main, "fre1");
        for (int i = 0; i < 100 && !MainApplication.instance.isStreamingPlaying(); i++) {
            UserTaps.waitFor(100);
        }
        main.findViewById(R.id.btnPlayerPlayStop).performClick();
        String sent = "";
        for (int i = 0; i < 200 && !sent.contains("fre1"); i++) {
            UserTaps.waitFor(100);
            for (JSONObject post : NorrilorApi.received().toArray(new JSONObject[0])) {
                if ("/mobile/api/v1.0/core/consumption_data".equals(post.optString("path"))) {
                    sent += post;
                }
            }
        }
        assertTrue(StandInServer.requests("/mobile/api/v1.0/fwm/register").size() == 1 && sent.contains("fre1"));
    }
}
