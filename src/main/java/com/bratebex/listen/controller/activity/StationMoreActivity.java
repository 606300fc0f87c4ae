/*
 * Shows a per-station "more" menu: onCreate looks up the station named by the "stationId" extra,
 * loads its logo and fills the option labels. It hides the playlist, message and schedule rows
 * when the station lacks the data for them. Each button handler logs an analytics event and may
 * open another screen (browser, car mode, sleep timer, mail chooser or share). It then hides the
 * root view, finishes and turns off the exit animation. currentStation is the only shared state;
 * onCreate sets it and finishes at once when no station is found.
 */
package com.bratebex.listen.controller.activity;


import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.model.StationListItem;
import com.google.android.gms.internal.ads.AppLog;

import analytics2.AnalyticsTracker;

import app.launch.StatusBarActivity;


import p4.LogoTransform;

import uk.co.freeradio.R;

public class StationMoreActivity extends StatusBarActivity
{
	/**
	 * Set once in onCreate from the feed lookup, then read by the schedule, share, message and
	 * playlist handlers.
	 */
	public StationListItem currentStation;
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		AppLog.debug("onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_more); 
		
		// Stops after inflating the layout when the application isn't started, so no lookup runs
		// and currentStation stays null.
		if (application == null || !application.isStarted)
			return;
		
		setTitle(app.getLocalizedString("access_more_station_page"));
		
		// A failure to lock portrait orientation is ignored and the screen still opens.
		try { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); } catch(Exception e1){}
		
		Intent intent = getIntent();
		final String stationId = intent.getStringExtra("stationId");
		// Look the station up in the main list first, then in the fallback list
		currentStation = app.appStationsFeed.getStationListItem(stationId);
		if (currentStation == null)
			currentStation = app.allStationsFeed.getStationListItem(stationId);

		// No station in either feed means there is nothing to show, so the else branch closes the
		// screen.
		if (currentStation != null)
		{
			ImageView imgLogo = (ImageView)findViewById(R.id.imgLogo);
			// If Glide throws while setting up the load, the logo is cleared rather than left
			// showing a previous image.
			try
			{
				Glide.with(activity)
			    	.load(currentStation.stationListenBarLogo)
			    	.transform(new LogoTransform())
			    	.apply(new RequestOptions())
			    	.into(imgLogo);
			}
			catch (final Exception e)
			{
				imgLogo.setImageBitmap(null);
			}
			
			TextView txtStation = (TextView)findViewById(R.id.txtStation);
			txtStation.setText(currentStation.getName());
			if (currentStation.stationPlaylistUrl != null && currentStation.stationPlaylistUrl.startsWith("http"))
			{
				TextView txtPlaylist = (TextView)findViewById(R.id.txtPlaylist);
				txtPlaylist.setText(app.getLocalizedString("more_playlist").replace("#STATION#", currentStation.getName()));
				// The content description joins the label key with the "access_suffix_button" key,
				// then swaps in the station name the same way as the visible text.
				String desc2 = app.getLocalizedPair("more_playlist", "access_suffix_button").replace("#STATION#", currentStation.getName());
				txtPlaylist.setContentDescription(desc2);
			}
			else
			{
				findViewById(R.id.lytPlaylist).setVisibility(View.GONE);
				findViewById(R.id.lytPlaylistDivider).setVisibility(View.GONE);
			}
			// Both null and empty studio addresses hide the message row and its divider.
			if (currentStation.stationStudioEmail != null && !currentStation.stationStudioEmail.isEmpty())
			{
				TextView txtMessage = (TextView)findViewById(R.id.txtMessage);
				txtMessage.setText(app.getLocalizedString("more_message").replace("#STATION#", currentStation.getName()));
				String desc3 = app.getLocalizedPair("more_message", "access_suffix_button").replace("#STATION#", currentStation.getName());
				txtMessage.setContentDescription(desc3);
			}
			else
			{
				findViewById(R.id.lytMessage).setVisibility(View.GONE);
				findViewById(R.id.lytMessageDivider).setVisibility(View.GONE);
			}
			// hasSchedule is an int flag; only exactly 1 shows the schedule row, and any other
			// value hides it.
			if (currentStation.hasSchedule == 1)
			{
				TextView txtSchedule = (TextView)findViewById(R.id.txtSchedule);
				txtSchedule.setText(app.getLocalizedString("more_schedule").replace("#STATION#", currentStation.getName()));
				String desc4 = app.getLocalizedPair("more_schedule", "access_suffix_button").replace("#STATION#", currentStation.getName());
				txtSchedule.setContentDescription(desc4);
			}
			else
			{
				findViewById(R.id.lytSchedule).setVisibility(View.GONE);
				findViewById(R.id.lytScheduleDivider).setVisibility(View.GONE);
			}
			// Car mode, sleep timer and share rows are never hidden once a station is found.
			TextView txtCarMode = (TextView)findViewById(R.id.txtCarMode);
			txtCarMode.setText(app.getLocalizedString("more_car_mode"));
			TextView txtSleepTimer = (TextView)findViewById(R.id.txtSleepTimer);
			txtSleepTimer.setText(app.getLocalizedString("more_sleep_timer"));
			String desc5 = app.getLocalizedPair("more_sleep_timer", "access_suffix_button");
			txtSleepTimer.setContentDescription(desc5);
			TextView txtShare = (TextView)findViewById(R.id.txtShare);
			txtShare.setText(app.getLocalizedString("more_share"));
			String desc6 = app.getLocalizedPair("more_share", "access_suffix_button");
			txtShare.setContentDescription(desc6);

			ImageView btnClose = (ImageView)findViewById(R.id.btnClose);
			btnClose.setContentDescription(app.getLocalizedString("access_misc_close_button"));
		}
		else
		{
			finish();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the menu the same way the buttons do, then still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			findViewById(R.id.root).setVisibility(View.GONE);
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void tint()
	{
		super.tint();
	}

	/**
	 * Left empty, so now-playing updates change nothing on this menu.
	 */
	@Override
	public final void updateNowPlaying()
	{
	}
	
	public void onScheduleButtonListener(View v)
	{
		AnalyticsTracker.getInstance().logEvent("station list", "playlist" , null , 0 );
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", currentStation.stationScheduleURL);
        intent.putExtra("showControls", false);
        intent.putExtra("title", app.getLocalizedString("more_schedule").replace("#STATION#", currentStation.getName()));
        // parseColor needs a string it accepts, such as "#RRGGBB"; otherwise it throws before the
        // browser starts and the menu stays open.
        intent.putExtra("headerColor", Color.parseColor(currentStation.stationBrandColour));
        startActivity(intent);
        
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
	}
	
    public void onShareButtonListener(View v)
    {
        String shareTitle = app.getLocalizedString("share_subject").replace("#APP#" , getString(R.string.app_name));
                    
        AnalyticsTracker.getInstance().logEvent("drawer", "share" , currentStation.stationCode , 0 );
        
        AppLog.debug("SHA currentStation: " + currentStation);
        String shareBody = "";
        // The template depends on whether the station has a current show; only the with-show
        // template gets "#SHOW#" filled in.
        if(currentStation.hasShow())
        {
            shareBody = app.getLocalizedString("share_station").replace("#SHOW#", currentStation.getShow());
        }
        else
        {
            shareBody = app.getLocalizedString("share_station_no_show");
        }
        String handle = currentStation.getStationTwitter();
        // With a handle, "#HANDLE#" is filled in; without one, "@#HANDLE#" including the at-sign
        // becomes the station name, so "via @#HANDLE#" turns into "via StationName".
        if(handle != null)
        {
        	shareBody = shareBody.replace("#HANDLE#", handle);
        }
        else
        {
        	shareBody = shareBody.replace("@#HANDLE#", currentStation.getName());
        }
        String shutLink = currentStation.getStationSmartLink();
        // String.replace throws if the smart link is null, so a null link is put in as an empty string.
        shareBody = shareBody.replace("#SHUTTLE_LINK#", shutLink != null ? shutLink : "");
        currentStation.getStationSmartLink();
        // The share call gets this activity as its context, and the menu then closes whether or
        // not the user completes the share.
        app.share(this, shareTitle, shareBody);
        
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }
    
    public void onCarModeButtonListener(View v)
    {
    	AnalyticsTracker.getInstance().logEvent("drawer", "car mode" , null , 0 );
    	
        // finish() only marks the activity to close, so starting CarModeActivity after it still
        // works.
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
        
    	Intent intent = new Intent(activity, CarModeActivity.class);
        startActivity(intent);
    }
    
    public void onSleepTimerButtonListener(View v)
    {
    	AnalyticsTracker.getInstance().logEvent("drawer", "sleep timer" , null , 0 );
    	
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
        
    	Intent intent = new Intent(this, SleepActivity.class);
        startActivity(intent);
    }
    
    public void onMessageButtonListener(View v)
    {
        AnalyticsTracker.getInstance().logEvent("station list", "message studio" , currentStation.stationCode , 0 );
        	
        // The subject and body are left empty; the "message/rfc822" type asks the chooser for apps
        // that handle mail.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        emailIntent.setType("message/rfc822");
        String studioEmail = currentStation.stationStudioEmail;
        // A null address is replaced before the recipient array is built; an empty string passes
        // through unchanged.
        if(studioEmail == null)
        {
        	studioEmail = "studio@mail.example"; 
        }
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{studioEmail});
        try
        {
        	startActivity(Intent.createChooser(emailIntent, "Send Mail"));
        }
        catch(ActivityNotFoundException e)
        {
        	Toast.makeText(activity, app.getLocalizedString("no_email_app_text"), Toast.LENGTH_SHORT).show();
        }
        
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

    public void onPlaylistButtonListener(View v)
    {
    	try
    	{
	        AnalyticsTracker.getInstance().logEvent("station list", "playlist" , null , 0 );
	        // With any of these null, no browser opens and the menu just closes.
	        if(app != null && currentStation != null && currentStation.stationPlaylistUrl != null)
	        {
		        Intent intent = new Intent(activity, BrowserActivity.class);
		        intent.putExtra("url", currentStation.stationPlaylistUrl);
		        intent.putExtra("showControls", false);
		        // The title is the station name, a space, then the localized playlist title, e.g.
		        // "Station A" + " " + "Playlist".
		        intent.putExtra("title", currentStation.getName()+" "+app.getLocalizedString("settings_playlist_title"));
		        int headerColor = Color.parseColor(currentStation.stationBrandColour);
		        intent.putExtra("headerColor", headerColor);
		        startActivity(intent);
	        }        
	        findViewById(R.id.root).setVisibility(View.GONE);
	        finish();
	        overridePendingTransition(0, 0);
        }
    	catch(Exception e){}
    }
    
    public void onCloseButtonListener(View v)
    {
        findViewById(R.id.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

	/**
	 * These lifecycle overrides only pass through to the superclass, apart from the debug log in
	 * onDestroy.
	 */
	@Override
	public final void onStart()
	{
		super.onStart();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
	}

	@Override
	public final void onPause()
	{
		super.onPause();
	}

	@Override
	public final void onDestroy()
	{
		AppLog.debug("onDestroy()");

		super.onDestroy();
	}
}
