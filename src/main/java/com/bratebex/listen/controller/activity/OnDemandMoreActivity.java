/*
 * Shows a "more" overlay for the on-demand episode held in app.currentItem. onCreate casts that
 * item, looks up its show in the shows feed, and fills in the logo, title, info text and the
 * subscribe, car mode, sleep timer and share buttons. The onDemandItem and showItem fields are set
 * there and read later by the subscription and share handlers, so those handlers depend on
 * onCreate having passed its started check. Every button handler except subscription, and the back
 * key, closes the overlay the same way: hide the root view, finish, and suppress the exit
 * animation.
 */
package com.bratebex.listen.controller.activity;


import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import analytics2.AnalyticsTracker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.launch.StatusBarActivity;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.gms.internal.ads.AppLog;



import util.ExoAudioPlayer;

import uk.co.freeradio.R;

/**
 * Overlay with more actions for an on demand item
 */
public class OnDemandMoreActivity extends StatusBarActivity {

	public AudibleOnDemandItem onDemandItem;
    public ShowItem showItem;
	
	// ===========================================================
	// Overridden Methods
	// ===========================================================

	@Override
	public final void tint() {
		super.tint();
	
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
		
		setContentView(R.layout.activity_od_more);
		
		// The layout is set before this check, so the screen still inflates, but everything below
		// reads app state and runs only once the app has started.
		if (application == null || !application.isStarted) {
			// App isn't started, don't worry about setting up, we'll leave
			return;
		}
    	
    	setTitle(app.getLocalizedString("access_more_on_demand_page"));
    	
    	// Any exception from the orientation request is swallowed, so the screen keeps whatever
    	// orientation the system gives it.
    	try {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	} catch (Exception e) {
    	}
    	
    	// The current item must be an AudibleOnDemandItem; any other type throws
    	// ClassCastException here.
    	onDemandItem = (AudibleOnDemandItem) app.currentItem;
    	
		// Can be null if the feed has no show for this id and type; the title then falls back to
		// the episode's own show name, and subscribing does nothing.
		showItem = app.showsFeed.getShowItem(onDemandItem.typeId, onDemandItem.getShowType());

		ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
		// If showItem is null, getHighlightedImageUrl throws NullPointerException inside the try,
		// and the catch clears the logo instead.
		try {
			Glide.with(activity)
					   .load(showItem.getHighlightedImageUrl())
					   .listener(new ExoAudioPlayer())
					   .apply(new RequestOptions())
					   .into(imgLogo);
		} catch (Exception e) {
			imgLogo.setImageBitmap(null);
		}
		
		((TextView) findViewById(R.id.txtTitle)).setText(showItem != null ? showItem.title : onDemandItem.getShow());
		((TextView) findViewById(R.id.txtInfo)).setText(onDemandItem.getInfo());
		
		TextView txtSubscription = (TextView) findViewById(R.id.txtSubscription);
		ImageView imgSubscription = (ImageView) findViewById(R.id.imgSubscription);

		// Label, accessibility text and icon follow the current subscription state.
		// onSubscriptionButtonListener toggles the same strings and drawables, so the two places
		// must stay in step.
		if (SubscriptionsManager.getInstance().hasSubscription(showItem)) {
			txtSubscription.setText(app.getLocalizedString("more_subscribed"));
			txtSubscription.setContentDescription(app.getLocalizedPair("more_subscribed", "access_suffix_button"));
			imgSubscription.setImageResource(R.drawable.added_list);
		} else {
			txtSubscription.setText(app.getLocalizedString("more_subscribe"));
			txtSubscription.setContentDescription(app.getLocalizedPair("more_subscribe", "access_suffix_button"));
			imgSubscription.setImageResource(R.drawable.add_list);
		}
		
		TextView txtCarMode = (TextView) findViewById(R.id.txtCarMode);
		txtCarMode.setText(app.getLocalizedString("more_car_mode"));
		txtCarMode.setContentDescription(app.getLocalizedPair("more_car_mode", "access_suffix_button"));
		
		TextView txtSleepTimer = (TextView) findViewById(R.id.txtSleepTimer);
		txtSleepTimer.setText(app.getLocalizedString("more_sleep_timer"));
		txtSleepTimer.setContentDescription(app.getLocalizedPair("more_sleep_timer", "access_suffix_button"));

		TextView txtShare = (TextView) findViewById(R.id.txtShare);
		txtShare.setText(app.getLocalizedString("more_share"));
		txtShare.setContentDescription(app.getLocalizedPair("more_share", "access_suffix_button"));
		
		ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
		btnClose.setContentDescription(app.getLocalizedString("access_misc_close_button"));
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
		// The root view is hidden before finish so the overlay disappears at once;
		// overridePendingTransition(0, 0) removes the exit animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			findViewById(R.id.root).setVisibility(View.GONE);
			finish();		
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onCloseButtonListener(View view) {
		findViewById(R.id.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Toggles the subscription for showItem and updates its label and icon in place. It does
	 * nothing when the feed had no matching show. A logged-out user is sent to LoginActivity under
	 * request code 1234 instead.
	 */
	public void onSubscriptionButtonListener(View view) {
		
		if (showItem == null) return;
		if (app.isUserLoggedIn()) {
    		TextView txtSubscription = (TextView) findViewById(R.id.txtSubscription);
    		ImageView imgSubscription = (ImageView) findViewById(R.id.imgSubscription);
			
    		if (SubscriptionsManager.getInstance().hasSubscription(showItem)) {
    			SubscriptionsManager.getInstance().removeSubscription(showItem);
    			txtSubscription.setText(app.getLocalizedString("more_subscribe"));
    			imgSubscription.setImageResource(R.drawable.add_list);
    		} else {
    			SubscriptionsManager.getInstance().addSubscription(showItem);
       			txtSubscription.setText(app.getLocalizedString("more_subscribed"));
    			imgSubscription.setImageResource(R.drawable.added_list);
    		}
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("fromSettings", true);    		
			startActivityForResult(intent, 1234);
		}
	}
	
	/**
	 * Logs the analytics event, closes the overlay, then opens CarModeActivity. finish only
	 * schedules the close, so the following startActivity still runs.
	 */
	public void onCarModeButtonListener(View view) {
		AnalyticsTracker.getInstance().logEvent("drawer", "car mode", null, 0L);
		
		findViewById(R.id.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
    	
		startActivity(new Intent(activity, CarModeActivity.class));
	}
	
	public void onSleepTimerButtonListener(View view) {
		
		AnalyticsTracker.getInstance().logEvent("drawer", "sleep timer", null, 0L);
		
		findViewById(R.id.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
    	
		startActivity(new Intent(this, SleepActivity.class));
	}
	
	/**
	 * Builds the share text from a localized template chosen by item type, then fills placeholders
	 * in order: #TITLE#, #BOX_SET# or #HANDLE#, then #SHOW#, then #SHUTTLE_LINK#. Example: a
	 * podcast_episode titled "Ep 3" with a template "Hear #TITLE# on #SHOW#", no episode show name
	 * and a show title "Breakfast" gives "Hear Ep 3 on Breakfast".
	 */
	public void onShareButtonListener(View view) {
		
		// Share this on demand message
		final String subject = app.getLocalizedString("share_subject").replace("#APP#", getString(R.string.app_name));
			
		AnalyticsTracker.getInstance().logEvent("drawer", "share", onDemandItem.id, 0L);
		
		String content;
		
		// type is compared by calling equals on it, so it must be non-null. Any type other than
		// the two episode kinds uses a listen-again template.
		if (onDemandItem.type.equals("podcast_episode"))
		{
			content = app.getLocalizedString("share_podcast_episode").replace("#TITLE#", onDemandItem.getTitle());
		}
		else if (onDemandItem.type.equals("boxset_episode"))
		{
			content = app.getLocalizedString("share_box_set_episode").replace("#TITLE#", onDemandItem.getTitle()).replace("#BOX_SET#", onDemandItem.getShow());
		}
		else
		{
			// The template switches on whether a handle exists, because only the first variant
			// contains #HANDLE#.
			if (onDemandItem.handle != null)
			{
				content = app.getLocalizedString("share_listen_again_show").replace("#HANDLE#", onDemandItem.getHandle());
			}
			else
			{
				content = app.getLocalizedString("share_listen_again_show_no_handle");
			}
			
		}
		
		String show; 
		// The episode's own show name wins. Otherwise the feed show's title is used, and an empty
		// string when neither exists, so #SHOW# never stays in the text.
		if (onDemandItem.show != null) {
			StringBuilder builder = new StringBuilder("SHA show1: ");
			AppLog.debug(builder, onDemandItem.show != null ? onDemandItem.show : "");
			show = content.replace("#SHOW#", onDemandItem.show != null ? onDemandItem.show : "");
		} else {
			StringBuilder builder = new StringBuilder("SHA show2: ");
			AppLog.debug(builder, showItem != null && showItem.title != null ? showItem.title : "");
			show = content.replace("#SHOW#", showItem != null && showItem.title != null ? showItem.title : "");
		}
		
		// Get the Shuttle link!
		content = show.replace("#SHUTTLE_LINK#", onDemandItem.getSmartLink());
		
		String url = onDemandItem.getSmartLink();
		
		app.share(this, subject, content);
		
		findViewById(R.id.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
	}
}
