/*
 * Shows an account-setup success message taken from the "successInfo" extra and labels a
 * start-listening button. Back is blocked, so the user leaves only through that button, which
 * brings the app's launch activity to the front.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.internal.ads.AppLog;

import app.launch.MainPlaybarActivity;

import uk.co.freeradio.R;

public class SuccessActivity extends MainPlaybarActivity
{
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);

		// When the application isn't started, the layout stays with its default background and
		// text.
		if (application == null || !application.isStarted)
			return;
		
		findViewById(R.id.root).setBackgroundColor(app.getBackgroundColor());
		
		setTitle(app.getLocalizedString("access_account_setup_success_page"));

		// The intent must carry extras, since getExtras() returns null without any; a missing
		// "successInfo" key just shows no text.
		Bundle extras = getIntent().getExtras();

		TextView txtSuccess = (TextView) findViewById(R.id.txtSuccess);
		txtSuccess.setText(extras.getString("successInfo"));

		Button btnStartListening = (Button) findViewById(R.id.btnStartListening);
		btnStartListening.setText(app.getLocalizedString("success_start_listening_button"));
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is swallowed on this screen
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onStartListeningButtonListener(View v)
	{
		Intent mainIntent = new Intent(activity, app.getLaunchActivityClass());
		// An existing launch activity is moved to the front rather than created again; this screen
		// is not finished here.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(mainIntent);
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
		super.onDestroy();
	}

	@Override
	public final void tint()
	{
		AppLog.debug("tint()");
	}
}
