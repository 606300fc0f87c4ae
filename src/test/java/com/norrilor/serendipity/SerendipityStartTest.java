package com.norrilor.serendipity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.data.ClusterLoader;

import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "net.sqlcipher",
        shadows = {ShadowCipherDatabase.class, ShadowCipherOpenHelper.class, ShadowCipherProgram.class, ShadowCipherStatement.class})
public class SerendipityStartTest {

    @BeforeClass
    public static void server() throws Exception {
        SerendipityTestSupport.startServer();
    }

    /** First launch registers and initialises; consent and eligibility gate the ad metadata. */
    @Test
    public void startsAndGatesAdMetadataOnConsentAndEligibility() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ClusterLoader store = new ClusterLoader(app);
        final int registered = StandInServer.requests("/mobile/api/v1.0/fwm/register").size();
        Serendipity.with(app, new ClientConfiguration("client-1", "secret-1", SerendipityTestSupport.API));
        SerendipityTestSupport.await(store::isInitialised);
        assertEquals(registered + 1, StandInServer.requests("/mobile/api/v1.0/fwm/register").size());
        assertTrue(store.getFrameworkData().getAuthenticationToken() != null);

        // A later launch runs the start-up: no second registration.
        Serendipity.with(app, new ClientConfiguration("client-1", "secret-1", SerendipityTestSupport.API));
        Thread.sleep(200);
        assertEquals(registered + 1, StandInServer.requests("/mobile/api/v1.0/fwm/register").size());

        SerendipityTestSupport.put(store, "AD_METADATA", "{\"1001\":\"a\"}");
        final Serendipity serendipity = new Serendipity(app);
        assertTrue(serendipity.getAdMeta().isEmpty());

        serendipity.consentsGranted(true);
        Map<String, String> meta = serendipity.getAdMeta();
        assertEquals("a", meta.get("1001"));
        assertEquals("true", meta.get("9999"));
        assertFalse(meta.containsKey("2050"));
        assertTrue(app.getSharedPreferences("norrilor_quick_shared_preferences", 0).getBoolean("IS_USER_CONSENT_GRANTED", false));

        SerendipityTestSupport.put(store, "USER_DRIVING", "true");
        assertEquals("true", serendipity.getAdMeta().get("2050"));

        serendipity.setAdPersonalisation(false);
        assertTrue(serendipity.getAdMeta().isEmpty());
    }

    /** Without a complete configuration nothing starts. */
    @Test
    public void incompleteConfigurationStartsNothing() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Serendipity.with(app, new ClientConfiguration("client-1", "", SerendipityTestSupport.API));
        Thread.sleep(200);
        assertFalse(new ClusterLoader(app).isInitialised());
    }
}
