/*
 * Runs the premium upsell as three pages in a ViewPager2: benefits, plan and success. Users cannot
 * swipe, so only code moves between pages. purchasePremium buys through RevenueCatManager when the
 * user is logged in; otherwise it opens LoginActivity for request 1234, whose result either
 * dismisses an already premium user or retries the purchase. A successful purchase or restore
 * starts the premium status feed, and update() reacts to that feed by syncing and showing the
 * success page. onResume registers the RevenueCat listener and initFeed observer and onPause
 * removes them, so callbacks arrive only while the screen is in front.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import analytics2.SerendipityTracker;

import app.launch.MainPlaybarActivity;
import app.premium.PremiumBenefitsFragment;
import app.premium.PremiumPlanFragment;
import app.premium.PremiumSuccessFragment;

import com.bratebex.listen.model.AlexaPromotionManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;

import java.util.List;
import java.util.Observable;

import gestures.SwipeTouchListener;

import uk.co.freeradio.R;

/**
 * The premium activity
 */
public class PremiumActivity extends MainPlaybarActivity implements RevenueCatManager.RevenueCatListener {
    
    // ===========================================================
    // Fields
    // ===========================================================
    
    // UI
    
    public PremiumPagerAdapter pagerAdapter;
    public ViewPager2 pager;
    public PageChangeListener pageChangeListener = new PageChangeListener();
    
    /**
     * Static, so other code can check it without an instance. It turns true only at the end of a
     * started onCreate and false in onDestroy.
     */
    public static boolean isActive = false;
    
    // ===========================================================
    // Public Methods
    // ===========================================================
    
    @Override
    public final void dismiss() {
        finish();
        overridePendingTransition(R.anim.transition_nothing, R.anim.transition_slide_down);
    }
    
    /**
     * The login intent carries fromSettings and showPremiumFlow. Its result returns to
     * onActivityResult under the same code 1234.
     */
    public final void purchasePremium() {
    	
    	if (app.isUserLoggedIn()) {
    		// Purchase the premium package with RevenueCat
    		RevenueCatManager.getInstance().makePurchase(this, RevenueCatManager.getInstance().getPremiumPackage());
    		
    	} else {
    		// Login before purchasing premium
    		
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("fromSettings", true);
			intent.putExtra("showPremiumFlow", true);
			startActivityForResult(intent, 1234);
    	}
 		
    	
   	}
        
    // ===========================================================
    // Event handlers
    // ===========================================================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.activity_premium);    
        
        if (application == null || app == null || !app.isStarted) {
			// App isn't started, don't worry about setting up, we'll leave
        	return;
		}
        
        // Swiping down on the header dismisses the screen; other touches on it are ignored.
        findViewById(R.id.lytHeader).setOnTouchListener(new SwipeTouchListener(this) {

			@Override
			public final void onTouch(MotionEvent e) {}
			
			@Override
			public final void onSwipeDown() {
	            dismiss();
			}
		});
		
		pagerAdapter = new PremiumPagerAdapter(this);
		
		pager = (ViewPager2) findViewById(R.id.pgrPremium);
		pager.setAdapter(pagerAdapter);
		pager.registerOnPageChangeCallback(pageChangeListener);
    	// With input disabled, pages change only through setCurrentItem: page 1 after login here,
    	// page 2 in update().
    	pager.setUserInputEnabled(false);
    	
    	final Intent i = getIntent();
    	// The extra key is "FromLogin" with a capital F. The jump to the plan page is posted with
    	// a 100 ms delay, so it runs after onCreate has returned rather than during it.
    	final boolean fromLogin = i.getBooleanExtra("FromLogin", false);

		// If called from the LoginActivity, then show the buy premium page immediately
		if (fromLogin) {
	    	pager.postDelayed(new Runnable() {

				@Override
				public final void run() {
					pager.setCurrentItem(1);
				}
			}, 100L);
		}
    	
    	isActive = true;		
    }
    
    @Override
    public final void onPause() {
    	// Removal mirrors the registration in onResume and is skipped when initFeed is null,
    	// matching the case where nothing was added.
    	if (app != null) {
    		if (app.initFeed != null) {
    			app.initFeed.deleteObserver(this);    
    			RevenueCatManager.getInstance().removeEventListener(this);
    		}
    	}
		super.onPause();
    }

    @Override
    public final void onResume() {
    	if (app != null) {
    		if (app.initFeed != null) {
    			app.initFeed.addObserver(this);
    			RevenueCatManager.getInstance().addEventListener(this);
    		}
    	}
    	super.onResume();
    }

    @Override
    public final void onDestroy() {
		isActive = false;
    	super.onDestroy();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
    
   	@Override
   	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Check which request we're responding to
		if (requestCode == 1234) {
			boolean isPremium = app.isPremiumUser();
			
		    if (app.isPremiumUser()) {

				// Already premium, just close this activity
		    	Toast.makeText(app, app.getLocalizedString("rc_restore_completed"), Toast.LENGTH_LONG).show();
		    	
		        PremiumActivity.this.dismiss();

		    } else {

		    	if (app.isUserLoggedIn()) {
	    			// Logged in but not premium yet, so purchase
		    		purchasePremium();
		    	}
		    }

		}
	}

    public void onCloseButtonListener(View view) {
        dismiss();
	}
    
	/**
	 * Passes this to the status feed; update() later recognises premiumStatusFeed and stops
	 * observing it once it reports.
	 */
	@Override
	public final void onPurchase(Purchase purchase, PurchaserInfo purchaserInfo) {
		AlexaPromotionManager.getInstance().setStartsUntilNextDisplay(2);
		
		app.initFeed.startPremiumStatusFeed(this);
	}

	/**
	 * A user-cancelled purchase shows nothing. Otherwise #ERROR_CODE# is replaced by the error
	 * code's enum name, or "???" when no error object is given.
	 */
	@Override
	public final void onPurchaseError(PurchasesError error, boolean cancelled) {
		if (!cancelled) {
	    	String premiumPurchaseError = app.getLocalizedString("rc_purchase_error");

	    	if (error != null) {
	    		premiumPurchaseError = premiumPurchaseError.replace("#ERROR_CODE#", error.getCode().name());
	    	} else { 
	    		premiumPurchaseError = premiumPurchaseError.replace("#ERROR_CODE#", "???");
	    	}
	    	
	    	Toast.makeText(app, premiumPurchaseError, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onRestore(PurchaserInfo purchaserInfo) {
		// A restore counts only if RevenueCatManager reports an active subscription. Otherwise the
		// restore error toast shows the fixed code NO_VALID_SUBSCRIPTION.
		if (RevenueCatManager.getInstance().isSubscribed()) {
	    	Toast.makeText(app, app.getLocalizedString("rc_restore_completed"), Toast.LENGTH_LONG).show();

			app.initFeed.startPremiumStatusFeed(this);
		} else {
	    	String premiumRestoreError = app.getLocalizedString("rc_restore_error");
	    	premiumRestoreError = premiumRestoreError.replace("#ERROR_CODE#", "NO_VALID_SUBSCRIPTION");

	    	Toast.makeText(app, premiumRestoreError, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onRestoreError(PurchasesError error) {
    	// error.getCode() is called without a null check, so this callback needs a non-null error.
    	String premiumRestoreError = app.getLocalizedString("rc_restore_error");
    	premiumRestoreError = premiumRestoreError.replace("#ERROR_CODE#", error.getCode().name());

    	Toast.makeText(app, premiumRestoreError, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onOfferingsError(PurchasesError error) {
		Toast.makeText(app, RevenueCatManager.getInstance().getErrorText(error), Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onSubscriptionsError(PurchasesError error) {
		Toast.makeText(app, RevenueCatManager.getInstance().getErrorText(error), Toast.LENGTH_LONG).show();
	}

	/**
	 * The remaining listener callbacks have nothing to do on this screen.
	 */
	@Override
	public final void onInitComplete(boolean successful, boolean fromCache) {
	}

	@Override
	public final void onSubscriptions(List<SkuDetails> subscriptions) {
	}

	@Override
	public final void onOfferings(Offerings offerings) {
	}

	@Override
	public final void onLogin(PurchaserInfo purchaserInfo) {
	}

	@Override
	public final void update(Observable observable, Object data) {
		// initFeed also notifies this observer after onResume, but only premium status updates are
		// handled here. The observer is removed first so one status result moves the flow forward
		// just once.
		if (observable == app.initFeed.premiumStatusFeed) {
			app.initFeed.premiumStatusFeed.deleteObserver(this);
			
			String status = app.initFeed.premiumStatusFeed.getPremiumStatusItem().toString();

			// The pager is touched inside runOnUiThread, so the page change runs on the UI thread
			// whichever thread sent the notification.
			SerendipityTracker.getInstance().syncSubscription();		
			
			// Show the success page
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						boolean premium = app.isPremiumUser();
						
						pager.setCurrentItem(2);
					} catch (Exception e) {
						e.getMessage();
						e.printStackTrace();
					}
				}
			});
		}
	}
    
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    
    public final class PremiumPagerAdapter extends FragmentStateAdapter {

        public PremiumPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public final int getItemCount() {
            // The count must match the cases in createFragment. Any position other than 0 to 2
            // would get null.
            return 3;
        }

        @Override
        public final Fragment createFragment(int position) {
        	switch (position) {
        	case 0:
        		return new PremiumBenefitsFragment();
        	case 1:
        		return new PremiumPlanFragment();
        	case 2:
        		return new PremiumSuccessFragment();
        	}
        	return null;
        }
   	
    }
    
    // Hides the close button on the success page
    protected final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
   		
		@Override
		public final void onPageSelected(int position) {
			// Position 2 is the success page, where the close button is hidden; it shows again on
			// any other page.
			findViewById(R.id.btnClose).setVisibility(position == 2 ? View.GONE : View.VISIBLE);
		}
   	
    }

}
