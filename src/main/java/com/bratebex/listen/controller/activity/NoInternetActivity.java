package com.bratebex.listen.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import fonts.FontLoader;

import uk.co.freeradio.R;

public class NoInternetActivity extends Activity 
{
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		AppLog.debug("onCreate()");
	
		// call the superclass
		super.onCreate(savedInstanceState);

		// set the layout
		setContentView(R.layout.activity_no_internet);

		// Both fonts are loaded before getTypeface is asked for the weight named in resources.
		FontLoader.load(getApplicationContext(), "Montserrat-SemiBold.ttf");
		FontLoader.load(getApplicationContext(), "Montserrat-Regular.ttf");

		// find the views
		final TextView txtNoInternet = (TextView) findViewById(R.id.txtNoInternet);
		final Button btnExit = (Button) findViewById(R.id.btnExit);

		// get the app
		final ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
		
		// get the app
		if(app != null)
		{
			// set the title
			setTitle(app.getLocalizedString("access_no_internet_page"));

			// set the text
			txtNoInternet.setText(app.getLocalizedString("no_internet_info"));
			txtNoInternet.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
			
			// set the button label
			btnExit.setText(app.getLocalizedString("no_internet_exit_button"));
			btnExit.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
		}
		else
		{
			// set the title
			setTitle(R.string.access_no_internet_page);
			
			// set the text and button label
			txtNoInternet.setText(R.string.no_internet_info);
			btnExit.setText(R.string.no_internet_exit_button);
		}
		
		// play the sound
		if(app != null)
			app.playConnectionErrorSound();
	}
	
	@Override
	public final void onDestroy()
	{
		// call the superclass
		super.onDestroy();
		
		// stop the sound
		final ListenMainApplication app = (ListenMainApplication) MainApplication.instance;
		// Checked again because the app instance may be gone by the time the screen is destroyed.
		if(app != null)
			app.stopConnectionSound();

		// return
		return;
	}
	
	@Override
	public final void onPause()
	{
		// call the superclass
		super.onPause();
		
		// return
		return;
	}
	
	@Override
	public final void onResume()
	{
		// call the superclass
		super.onResume();

		// return
		return;
	}
	
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// check if we're backing out
		if(keyCode == KeyEvent.KEYCODE_BACK)
			onExitButtonListener(null);
		
		// call the superclass
		return super.onKeyDown(keyCode, event);
	}
	
	public void onExitButtonListener(final View view)
	{
		// mark the app as no longer started
		((ListenMainApplication) MainApplication.instance).isStarted = false;

		// send a broadcast to clear the stacks
		final Intent intent = new Intent();
		// Every activity registered for this action closes, emptying the app's stack.
		intent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
		sendBroadcast(intent);
		
		// finish
		finish();

		// return
		return;
	}
}
