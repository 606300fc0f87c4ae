package com.bratebex.listen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bratebex.listen.model.welredor.WelredorManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;
import standin.WelredorApi;
import uk.co.freeradio.R;

/** The audience SDK: started with the config, it sends the page views with the station played. */
@RunWith(RobolectricTestRunner.class)
public class AudienceSdkStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void theNextPageViewCarriesTheStationPlayed() throws Exception {
        Activity main = Start.open();
        assertTrue(WelredorManager.getInstance().isEnabled());

        UserTaps.playStation(main, "fre1");
        main.findViewById(R.id.btnHome).performClick();
        JSONObject radio = null;
        for (int i = 0; i < 100 && radio == null; i++) {
            UserTaps.waitFor(100);
            for (JSONObject event : WelredorApi.received().toArray(new JSONObject[0])) {
                JSONObject properties = event.getJSONObject("properties");
                if ("Pageview".equals(event.getString("name")) && properties.has("radio")) {
                    radio = properties.getJSONObject("radio");
                }
            }
        }
        assertTrue(String.valueOf(WelredorApi.received()), radio != null && "fre1".equals(radio.getString("station_code")));
    }
}
