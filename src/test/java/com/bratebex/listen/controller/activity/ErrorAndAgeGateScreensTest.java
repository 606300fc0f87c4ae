package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import uk.co.freeradio.R;

@RunWith(RobolectricTestRunner.class)
public class ErrorAndAgeGateScreensTest {

    @Test
    public void noInternetScreenShowsItsMessageAndExitStopsTheApp() {
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        TextView message = screen.findViewById(R.id.txtNoInternet);
        Button exit = screen.findViewById(R.id.btnExit);
        assertEquals(screen.getString(R.string.no_internet_info), message.getText().toString());
        assertTrue(exit.getText().length() > 0);

        ((ListenMainApplication) MainApplication.instance).isStarted = true;
        exit.performClick();
        assertTrue(screen.isFinishing());
        assertFalse(((ListenMainApplication) MainApplication.instance).isStarted);
    }

    @Test
    public void ageGateCountsFullYearsAndRefusesDatesThatDoNotExist() {
        Calendar today = Calendar.getInstance();
        today.clear();
        today.set(2026, Calendar.DECEMBER, 14);
        assertEquals(18, AgeGateActivity.age(14, 12, 2008, today));
        assertEquals(17, AgeGateActivity.age(15, 12, 2008, today));
        assertEquals(-1, AgeGateActivity.age(31, 2, 2000, today));
        assertEquals(-1, AgeGateActivity.age(1, 1, 2030, today));
    }
}
