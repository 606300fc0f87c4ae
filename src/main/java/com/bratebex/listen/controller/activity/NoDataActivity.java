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

public class NoDataActivity extends Activity 
{
	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		AppLog.debug("onCreate()");
	
		// call the superclass
		super.onCreate(savedInstanceState);

		// set the layout
		setContentView(R.layout.activity_no_data);

		// Both fonts are loaded before getTypeface is asked for the weight named in resources.
		FontLoader.load(getApplicationContext(), "Montserrat-SemiBold.ttf");
		FontLoader.load(getApplicationContext(), "Montserrat-Regular.ttf");

		// find the views
		final TextView txtNoData = (TextView) findViewById(R.id.txtNoData);
		final Button btnExit = (Button) findViewById(R.id.btnExit);

		// get the app
		final ListenMainApplication app = (ListenMainApplication) MainApplication.instance;

		// get the app
		if(app != null)
		{
			// set the title
			setTitle(app.getLocalizedString("access_no_internet_page"));

			// set the text
			txtNoData.setText(app.getLocalizedString("no_data_info"));
			txtNoData.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));

			// set the button label
			btnExit.setText(app.getLocalizedString("no_data_exit_button"));
			btnExit.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
		}
		else
		{
			// set the title
			setTitle(R.string.access_no_internet_page);

			// set the text and button label
			txtNoData.setText(R.string.no_data_info);
			btnExit.setText(R.string.no_data_exit_button);
		}
	}
	
	@Override
	public final void onDestroy()
	{
		// call the superclass
		super.onDestroy();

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
