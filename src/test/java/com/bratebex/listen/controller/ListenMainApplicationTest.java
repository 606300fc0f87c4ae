package com.bratebex.listen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.revenuecat.purchases.Purchases;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Headers;

import analytics.AnalyticsManager;
import app.advert.ConfigFeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ListenMainApplicationTest {
    private ListenMainApplication app;

    private static InputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    private void init(String xml) {
        app.initFeed.parseData(new InputSource(text(xml)));
    }

    @Before
    public void app() throws Exception {
        app = ListenMainApplication.getInstance();
        String feed = new String(Files.readAllBytes(StandInServer.data("app/init.xml")), StandardCharsets.UTF_8);
        init(feed.replace("<stations>", "<userID>42</userID><stations>"));
    }

    @Test
    public void theInitFeedGivesStationsSettingsAndTheUser() {
        assertEquals(4, app.initFeed.stationItems.size());
        assertEquals("fre2", app.initFeed.getStation("FRE2").getId());
        assertTrue(app.isUserLoggedIn());
        assertEquals("42", app.getAccountUserId());
        assertTrue(app.isAppLoginEnabled());
        assertFalse(app.isLoginMandatory());
        assertFalse(app.initFeed.error);
    }

    @Test
    public void premiumComesFromTheStatusFeedOrTheBillingAnswerAndNeverFromASetting() {
        app.settings.putBoolean("isPremium", true);
        app.settings.putBoolean("premium", true);
        assertFalse(app.isPremiumUser());

        app.initFeed.premiumStatusFeed.parseData(text("{\"state\":\"cancelled\",\"trial_used\":true}"));
        assertTrue(app.isPremiumUser());
        app.initFeed.premiumStatusFeed.parseData(text("{\"state\":\"inactive\",\"trial_used\":true}"));
        assertFalse(app.isPremiumUser());
        assertTrue(app.isLapsedPremiumUser());

        RevenueCatManager.getInstance().init("test-key", "fre");
        Purchases.setEntitlementActive("premium", true);
        try {
            RevenueCatManager.getInstance().updatePurchaserInfo();
            assertTrue(app.isPremiumUser());
            // premium switched off in the init feed wins over both
            init("<init><settings><isPremiumEnabled>no</isPremiumEnabled></settings></init>");
            assertFalse(app.isPremiumUser());
        } finally {
            Purchases.setEntitlementActive("premium", false);
            RevenueCatManager.getInstance().updatePurchaserInfo();
        }
    }

    @Test
    public void theTokenOfALoginIsKeptUntilItExpires() {
        long now = System.currentTimeMillis() / 1000;
        app.initFeed.handleHeaders(Headers.of("X-Authorization", "Bearer a", "X-Authorization-Expiry", String.valueOf(now + 60)));
        assertEquals("Bearer a", app.getXAuthorization());
        app.initFeed.handleHeaders(Headers.of("X-Authorization", "Bearer b", "X-Authorization-Expiry", String.valueOf(now - 60)));
        assertNull(app.getXAuthorization());
    }

    @Test
    public void anErrorElementFailsTheInitFeed() {
        init("<error message=\"Service unavailable\"/>");
        assertTrue(app.initFeed.error);
        assertEquals("Service unavailable", app.initFeed.toastMessage);
    }

    @Test
    public void nextAndPreviousStationGoRoundTheList() {
        // as the init thread leaves it
        app.analytics = new AnalyticsManager(app, new ConfigFeed());
        StationManager.getInstance().setCurrentStation(app.initFeed.getStation(0));
        StationManager.getInstance().previous();
        assertEquals("oth1", app.currentStation.getId());
        assertEquals("fre1", app.previousStation.getId());
        StationManager.getInstance().next();
        assertEquals("fre1", app.currentStation.getId());
        assertFalse(StationManager.getInstance().canSkip());
    }

    @Test
    public void aMissingTextIsEmpty() {
        assertEquals("", app.getLocalizedString("no_such_key"));
        assertEquals(" ", app.getLocalizedPair("no_such_key", "nor_this"));
    }
}
