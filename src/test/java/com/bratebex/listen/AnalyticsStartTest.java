package com.bratebex.listen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Start;
import uk.co.freeradio.R;

/** Firebase Analytics, assigned at the start: the tabs a user opens are logged. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void theTabsAUserOpensReachFirebaseAnalytics() throws Exception {
        Activity main = Start.open();
        main.findViewById(R.id.btnStations).performClick();
        UserTaps.waitFor(500);
        String logged = String.valueOf(ShadowLog.getLogsForTag("FA"));
        assertTrue(logged, logged.contains("Setting screen: /stations/") && logged.contains("label=stations"));
    }
}
