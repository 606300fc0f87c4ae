package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import app.launch.StatusBarActivity;

import uk.co.freeradio.R;

/**
 * The sleep timer: playback stops when the chosen number of minutes has passed. One timer runs
 * for the whole app; setting it again replaces it and cancelling removes it.
 */
public class SleepActivity extends StatusBarActivity {

    public static final int[] MINUTES = {15, 30, 45, 60, 90, 120};

    public static final Handler timerHandler = new Handler(Looper.getMainLooper());
    // Elapsed-realtime at which playback stops; 0 while no timer is set.
    public static long stopAt = 0;
    public static final Runnable sleepTimer = new Runnable() {
        @Override
        public void run() {
            stopAt = 0;
            ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
            if (listenApp != null) {
                listenApp.stopAudioPlayback();
            }
        }
    };

    public NumberPicker minutesPicker;
    public TextView statusText;

    public static void startTimer(int minutes) {
        timerHandler.removeCallbacks(sleepTimer);
        stopAt = SystemClock.elapsedRealtime() + minutes * 60000L;
        timerHandler.postDelayed(sleepTimer, minutes * 60000L);
    }

    public static void cancelTimer() {
        timerHandler.removeCallbacks(sleepTimer);
        stopAt = 0;
    }

    /** Whole minutes (rounded up) until playback stops, or 0 when no timer is set. */
    public static int minutesLeft() {
        if (stopAt == 0) {
            return 0;
        }
        long left = stopAt - SystemClock.elapsedRealtime();
        return left <= 0 ? 0 : (int) ((left + 59999L) / 60000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);

        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        setTitle(listenApp.getLocalizedString("access_sleep_page"));
        ((TextView) findViewById(R.id.txtTitle)).setText(listenApp.getLocalizedString("sleep_header"));
        statusText = (TextView) findViewById(R.id.txtInfo1);
        minutesPicker = (NumberPicker) findViewById(R.id.pckMinutes);
        String[] labels = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            labels[i] = String.valueOf(MINUTES[i]);
        }
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(MINUTES.length - 1);
        minutesPicker.setDisplayedValues(labels);
        ((Button) findViewById(R.id.btnSet)).setText(listenApp.getLocalizedString(stopAt == 0 ? "sleep_set_button" : "sleep_edit_button"));
        ((Button) findViewById(R.id.btnCancel)).setText(listenApp.getLocalizedString("sleep_cancel_button"));
        showStatus();
    }

    public void showStatus() {
        int left = minutesLeft();
        statusText.setText(left == 0 ? "" : String.valueOf(left));
        findViewById(R.id.btnCancel).setVisibility(left == 0 ? View.GONE : View.VISIBLE);
    }

    public void onSetButtonListener(View view) {
        startTimer(MINUTES[minutesPicker.getValue()]);
        finish();
    }

    public void onCancelButtonListener(View view) {
        cancelTimer();
        finish();
    }
}
