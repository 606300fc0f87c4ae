package com.bratebex.listen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bratebex.listen.model.SourcepointManager;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Start;
import standin.StandInServer;
import uk.co.freeradio.R;

/** Consent: the choice the user makes in the consent message reaches the live stream's URL and the location SDK. */
@RunWith(RobolectricTestRunner.class)
public class ConsentStartTest {

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    @Test
    public void theUsersChoiceGoesOutWithTheLiveStream() throws Exception {
        Map<String, GDPRPurposeGrants> grants = new HashMap<>();
        for (String vendor : new String[]{SourcepointManager.WELREDOR_VENDOR_ID, SourcepointManager.OCTAVE_VENDOR_ID, SourcepointManager.NORRILOR_VENDOR_ID}) {
            grants.put(vendor, new GDPRPurposeGrants(true, Collections.emptyMap()));
        }
        FactoryKt.userChoice = new SPConsents(new SPGDPRConsent(new GDPRConsent("CPstandin", grants)));

        Activity main = Start.open();
        // the consent message asks, so the main screen's own consent banner stays hidden
        assertEquals(View.GONE, main.findViewById(R.id.lytGdprConsent).getVisibility());
        assertTrue(SourcepointManager.getInstance().hasNorrilorConsent());
        assertTrue(main.getSharedPreferences("norrilor_quick_shared_preferences", 0).getBoolean("IS_USER_CONSENT_GRANTED", false));

        UserTaps.playStation(main, "fre1");
        assertEquals("https://api.radioapp.example/audio/fre1.mp3?aw_0_req.userConsentV2=CPstandin", UserTaps.listen());
        assertEquals("/audio/fre1.mp3?aw_0_req.userConsentV2=CPstandin", StandInServer.requests("/audio/").get(0).getPath());
    }
}
