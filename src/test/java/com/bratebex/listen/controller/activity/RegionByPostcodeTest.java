package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Start.idle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.service.CarServiceTest;
import com.cyrolio.freeradio.Application;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.launch.MainPlaybarActivity;
import okhttp3.mockwebserver.MockResponse;
import standin.AppApi;
import standin.StandInServer;
import standin.Start;
import uk.co.freeradio.R;

/**
 * A station with regions opens the region screen, whose postcode search warns of an empty
 * postcode, finds the station's regions that serve a postcode's place, and plays the region the user picks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegionByPostcodeTest.DeviceGeocoder.class)
public class RegionByPostcodeTest {

    /** The device's geocoder, which Robolectric lacks for a bounded name search: Coventry, Manchester and London. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        private static final Map<String, double[]> PLACES = Map.of("CV1 1AA", new double[] {52.4, -1.5},
                "M1 1AA", new double[] {53.48, -2.24}, "EC1A 1BB", new double[] {51.52, -0.1});

        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLat, double lowerLeftLon,
                double upperRightLat, double upperRightLon, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.UK);
            address.setPostalCode(name);
            address.setLatitude(PLACES.get(name)[0]);
            address.setLongitude(PLACES.get(name)[1]);
            listener.onGeocode(Collections.singletonList(address));
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        Start.server();
    }

    private static void search(EditText postcode, String text) throws InterruptedException {
        postcode.setText(text);
        postcode.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(20);
    }

    @Test
    public void aPostcodeFindsTheRegionThatPlays() throws Exception {
        CarServiceTest.mediaPlayerReadsItsSource();
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = Start.open();
        // a tap on the station with regions, whose region is not chosen yet
        ((MainPlaybarActivity) main).changeStation(app.initFeed.getStation("fre2"), null);
        idle(10);
        Intent regions = shadowOf(main).getNextStartedActivity();
        Activity region = Robolectric.buildActivity(RegionActivity.class, regions).setup().get();
        idle(10);
        EditText postcode = region.findViewById(R.id.edtPostcode);
        TextView warning = region.findViewById(R.id.txtInvalidPostcode);

        assertEquals(View.INVISIBLE, warning.getVisibility());
        search(postcode, "");
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertTrue(warning.getText().length() > 0);

        // an empty answer finds nothing and leaves the next search working
        StandInServer.route(AppApi.HOST, "/postcode", request -> new MockResponse().setBody(""));
        try {
            search(postcode, "EC1A 1BB");
        } finally {
            AppApi.install();
        }

        // London lies in the south's area, Manchester in the north's
        RecyclerView results = region.findViewById(R.id.recSearchItems);
        search(postcode, "EC1A 1BB");
        assertEquals(View.INVISIBLE, warning.getVisibility());
        assertTrue(StandInServer.requests("/postcode?lat=51.52&lon=-0.1").size() > 0);
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        assertEquals(1, results.getChildCount());
        assertEquals("Stand-in Two South", ((TextView) results.getChildAt(0).findViewById(R.id.txtRegion)).getText().toString());
        search(postcode, "M1 1AA");
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        assertEquals(1, results.getChildCount());
        View north = results.getChildAt(0);
        assertEquals("Stand-in Two North", ((TextView) north.findViewById(R.id.txtRegion)).getText().toString());

        // the region picked is kept and played
        north.findViewById(R.id.lytButton).performClick();
        idle(40);
        assertTrue(region.isFinishing());
        assertEquals("fre2", app.locationSettings.getString("fre2"));
        assertEquals("Stand-in Two North", app.currentStation.getName());
        assertTrue(app.isStreamingPlaying());
    }
}
