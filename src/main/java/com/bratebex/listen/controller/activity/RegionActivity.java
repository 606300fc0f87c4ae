/*
 * Lets the user pick a region for the station whose id arrives in the intent. onCreate looks up
 * the station, loads its splash logo and builds station tabs from StationPagerAdapter. tint
 * colours the header, tab indicator and selected tab text from the station colour. The back key is
 * swallowed unless the screen was opened with fromSettings.
 */
package com.bratebex.listen.controller.activity;


import com.bumptech.glide.Glide;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.StationPagerAdapter;

import androidx.viewpager.widget.ViewPager;

import app.launch.StatusBarActivity;

import com.bratebex.listen.model.StationItem;
import com.google.android.gms.internal.ads.AppLog;
import com.google.android.material.tabs.TabLayout;

import uk.co.freeradio.R;

/**
 * Region selection activity for a station
 */
public class RegionActivity extends StatusBarActivity {

	public StationItem station;
	
    public ViewPager viewPager;
	public StationPagerAdapter pagerAdapter;
	
	public boolean fromSettings = false;
	
	// ===========================================================
	// Overridden Methods
	// ===========================================================

	@Override
	public final void tint() {
		// Reads the station field, so station must be non-null when this runs. Color.parseColor
		// throws IllegalArgumentException for a malformed colour string. Unselected tabs use a
		// fixed dark grey and the selected tab uses the station colour.
		super.tint();
		
		((FrameLayout) findViewById(R.id.lytHeader)).setBackgroundColor(Color.parseColor(station.getColor()));
		
		// Tint the underline of this TabLayout
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setSelectedTabIndicatorColor(Color.parseColor(station.getColor()));

        tabLayout.setTabTextColors(Color.parseColor("#3B3B3B"), Color.parseColor(station.getColor()));

	}
	
	@Override
	public final void updateNowPlaying() {}
	
	// ===========================================================
	// Event Handlers
	// ===========================================================

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AppLog.debug("onCreate()");
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_region);
		
		if (application == null || !application.isStarted) {
			// App isn't started, don't worry about setting up, we'll leave
			return;
		}
    	
    	setTitle(app.getLocalizedString("access_region_page"));
    	
    	try {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	} catch (Exception e) {
    	}
    	
		// Get the station that was passed in to this intent
		final String stationId = getIntent().getStringExtra("stationId");
		fromSettings = getIntent().getBooleanExtra("fromSettings", false);
		final String stationBrandCode = getIntent().getStringExtra("stationBrandCode");

		// A null result makes getSplashLogoUrl throw inside the try below, and the logo is cleared
		// instead.
		station = app.initFeed.getStation(stationId);

		ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
		try {
			Glide.with(activity)
					   .load(station.getSplashLogoUrl())
					   .into(imgLogo);
		} catch (Exception e) {
			imgLogo.setImageBitmap(null);
		}
		
		((TextView) findViewById(R.id.txtInfo)).setText(app.getLocalizedString("region_message"));
		
		pagerAdapter = new StationPagerAdapter(getSupportFragmentManager(), station);
		
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per adapter page, using the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
	}
	
	@Override
	public final void onStart() {
		super.onStart();		
	}

	@Override
	public final void onResume() {
		super.onResume();	
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}
	
	@Override
	public final void onDestroy() {
		AppLog.debug("onDestroy()");
		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key before super sees it, so a user who did not come
			// from settings cannot leave this screen with back.
			if (!fromSettings) return true; // Disable the back button here
			
			findViewById(R.id.root).setVisibility(View.GONE);
			finish();		
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
