package app.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.mockwebserver.RecordedRequest;
import playout.HostSelector;
import playout.PreferenceStore;
import standin.FrameworkApi;
import standin.StandInServer;
import uk.co.freeradio.R;

/** The shared settings, the station config and the dynamic hosts, from network, cache or raw. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.renvolia.framework.controller.MainApplication.class)
public class ConfigFeedTest {

    private static final String SETTINGS = "http://apps1.config-host.example/startup/app/shared_settings_android.json.enc";
    private static final String CONFIG = "http://apps1.stationconfig.example/startup/framework/config.xml";

    private Context context;

    @BeforeClass
    public static void server() throws Exception {
        FrameworkApi.install();
        StandInServer.start();
    }

    @Before
    public void hosts() throws Exception {
        context = RuntimeEnvironment.getApplication();
        HostSelector selector = HostSelector.getInstance();
        selector.prefs = new PreferenceStore();
        selector.prefs.open(context, "HostSettings");
        selector.loadHosts(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(context.getResources().openRawResource(R.raw.dynamic_hosts)).getDocumentElement());
    }

    @Test
    public void sharedSettingsComeFromTheNetworkThenTheCacheThenTheBundledResource() {
        ConfigManager network = new ConfigManager();
        network.loadConfig(R.raw.shared_settings_android_enc, context, SETTINGS, true);
        assertEquals("listener", network.getConfigUserName());
        assertEquals("secret", network.getConfigPassword());
        assertEquals("disabled", network.loader.domainPinnings.get(0).pinningMode);

        ConfigManager cached = new ConfigManager();
        cached.loadConfig(R.raw.shared_settings_android_enc, context, SETTINGS, false);
        assertEquals("listener", cached.getConfigUserName());

        ConfigManager bundled = new ConfigManager();
        bundled.loadConfig(R.raw.shared_settings_android_enc, context, "http://apps1.config-host.example/nothing/here.enc", true);
        assertTrue(bundled.loader.config.has("pinningConfig"));
        assertNull(bundled.getConfigUserName());
    }

    @Test
    public void stationConfigIsRevalidatedWithIfModifiedSinceAndFallsBackToTheRawFile() {
        ConfigFeed feed = new ConfigFeed();
        feed.loadConfig(R.raw.bauer_fre_android_config_8_0, context, CONFIG, true);
        assertEquals("true", feed.getConfigValue("analytics", "aimAnalyticsEnabled"));
        assertEquals("http://crash.stationconfig.example/report", feed.getConfigValue("misc", "aimCrashReportUrl"));
        // the hosts section goes to the host selector, not into the settings
        assertFalse(feed.elements.containsKey("hosts"));
        assertEquals("stream.stationconfig.example", HostSelector.getInstance().selectHost("streamHost").host);

        ConfigFeed again = new ConfigFeed();
        again.loadConfig(R.raw.bauer_fre_android_config_8_0, context, CONFIG, true);
        List<RecordedRequest> requests = StandInServer.requests("/startup/framework/config.xml");
        assertEquals(FrameworkApi.LAST_MODIFIED, requests.get(requests.size() - 1).getHeader("If-Modified-Since"));
        assertEquals("true", again.getConfigValue("analytics", "aimAnalyticsEnabled"));

        ConfigFeed bundled = new ConfigFeed();
        bundled.loadConfig(R.raw.bauer_fre_android_config_8_0, context, "http://apps1.stationconfig.example/startup/framework/none.xml", true);
        assertEquals("false", bundled.getConfigValue("analytics", "aimAnalyticsEnabled"));
        assertFalse(bundled.hasConfigValue("misc", "aimCrashReportUrl"));
    }

    @Test
    public void theDynamicHostsNameEachStreamsHostAndTimeout() {
        HostSelector selector = HostSelector.getInstance();
        assertEquals("apps1.stationconfig.example", selector.selectHost("configHost").host);
        assertEquals(10, selector.selectHost("configHost").timeout);
        assertNull(selector.selectHost("noSuchHost"));
    }
}
