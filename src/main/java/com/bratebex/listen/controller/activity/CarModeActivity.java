package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.controller.MainApplication;

import app.launch.StatusBarActivity;

import uk.co.freeradio.R;

/**
 * Car mode: the playing episode's title, or else the current station's name, and one large
 * play/stop button (the player's own play/stop handling), for use at a glance while driving.
 */
public class CarModeActivity extends StatusBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_mode);

        final ListenMainApplication listenApp = (ListenMainApplication) MainApplication.instance;
        setTitle(listenApp.getLocalizedString("access_car_mode_page"));
        ((TextView) findViewById(R.id.txtStationName)).setText(listenApp.onDemandPlaylist.size() > 0 ? listenApp.onDemandPlaylist.get(listenApp.playlistIndex).title
                : listenApp.currentStation != null ? listenApp.currentStation.getName() : listenApp.getBrandName());
        findViewById(R.id.btnPlayerPlayStop).setContentDescription(getString(R.string.talkback_play_button));
    }

    public void onCloseButtonListener(View view) {
        finish();
    }
}
