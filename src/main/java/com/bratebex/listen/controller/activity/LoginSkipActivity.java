/*
 * Shows a sign-in prompt built from the init feed's sign-in incentive: the splash logo, a
 * background image with a bottom gradient, up to three benefit lines, a login button, an optional
 * skip button and an optional "why" link. Skips form a quota: the incentive supplies the total,
 * and the settings key "UsedSkips" counts the skips used, which each skip tap increments before
 * opening the launch activity. The static skipCreate flag makes the next creation finish at once
 * and resets itself. Every key press is consumed, so the user leaves only through one of the
 * buttons.
 */
package com.bratebex.listen.controller.activity;


import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.launch.MainPlaybarActivity;

import analytics2.AnalyticsTracker;


import com.bratebex.listen.model.SignInIncentiveItem;

import java.util.Objects;

import uk.co.freeradio.R;

public class LoginSkipActivity extends MainPlaybarActivity {

    /* Properties ============================================================================== */

    public static boolean skipCreate = false;

    /**
     * Null when the init feed has no incentive. In that case the layout is left as inflated, and
     * only the analytics events and the receiver registration run.
     */
    public SignInIncentiveItem incentiveItem = null;
    /**
     * Stays 0 unless part of the skip quota remains. It is also sent to analytics as the skip
     * bucket.
     */
    public int remainingSkips = 0;
    /**
     * Nothing in this class sets it to false; when false, the skip button is hidden even with
     * skips left.
     */
    public boolean showSkip = true;

    /* Lifecycle =============================================================================== */

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When skipCreate is set, the activity finishes without building its UI and clears the
        // flag, so only one creation is skipped.
        if (!skipCreate) {
            setContentView(R.layout.activity_login_skip);

            // An early return here leaves the receiver unregistered. onDestroy's catch absorbs the
            // failed unregister.
            if (this.application == null || !this.application.isStarted) {
                return;
            }

            findViewById(R.id.root).setBackgroundColor(app.getBrandColor());

            // Accessibility
            setTitle(this.app.getLocalizedString("access_login_page"));
            AnalyticsTracker.getInstance().trackScreen("/login/");

            incentiveItem = app.initFeed.getSignInIncentiveItem();
            if (incentiveItem != null) {

                Objects.toString(app.initFeed.getSignInIncentiveItem());

                ImageView imgLogo = findViewById(R.id.imgLogo);
                try {
                    // Only exceptions thrown while setting up the Glide load are caught here; the
                    // image is then cleared.
                    Glide.with(activity).load(app.getSplashLogoUrl()).apply(new RequestOptions()).into(imgLogo);
                } catch (Exception e) {
                    imgLogo.setImageBitmap(null);
                }
                ImageView imgBackground = findViewById(R.id.imgBackground);
                try {
                    Glide.with(activity).load(incentiveItem.getMobileImage()).apply(new RequestOptions()).into(imgBackground);

                    // The gradient runs from transparent to the primary colour. With the centre at
                    // half height, the top half stays clear and the bottom half fades into the
                    // primary colour.
                    int colors[] = {Color.parseColor("#00000000"), Color.parseColor("#00000000"), app.getPrimaryColor()};
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    gd.setCornerRadius(0f);
                    gd.setGradientCenter(0f, 0.5f);

                    imgBackground.setForeground(gd);

                } catch (Exception e) {
                    imgBackground.setImageBitmap(null);
                }

                // Each benefit row is shown only when its text is non-null and non-empty. A
                // benefit of "" hides that row.
                String benefitText = incentiveItem.getBenefit1();
                if (benefitText != null && !benefitText.isEmpty()) {
                    findViewById(R.id.lytLoginBenefit1).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtLoginBenefit1)).setText(benefitText);
                } else {
                    findViewById(R.id.lytLoginBenefit1).setVisibility(View.GONE);
                }

                benefitText = incentiveItem.getBenefit2();
                if (benefitText != null && !benefitText.isEmpty()) {
                    findViewById(R.id.lytLoginBenefit2).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtLoginBenefit2)).setText(benefitText);
                } else {
                    findViewById(R.id.lytLoginBenefit2).setVisibility(View.GONE);
                }

                benefitText = incentiveItem.getBenefit3();
                if (benefitText != null && !benefitText.isEmpty()) {
                    findViewById(R.id.lytLoginBenefit3).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.txtLoginBenefit3)).setText(benefitText);
                } else {
                    findViewById(R.id.lytLoginBenefit3).setVisibility(View.GONE);
                }

                String webUrl = incentiveItem.getWebUrl();

                ((TextView) findViewById(R.id.txtWhy)).setText(app.getLocalizedString("login_why"));

                CardView loginButton = (CardView) findViewById(R.id.btnLogin);
                loginButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
                ((TextView) loginButton.findViewById(R.id.txtButtonTitle)).setTextColor(app.getPrimaryColor());
                ((TextView) loginButton.findViewById(R.id.txtButtonTitle)).setText(app.getLocalizedString("login_to_listen"));
                loginButton.findViewById(R.id.lytButton).setOnClickListener(loginClickListener);

                CardView skipButton = (CardView) findViewById(R.id.btnSkip);

                // Example: totalSkips 3 and UsedSkips 1 give remainingSkips 2, and #COUNT# in the
                // button title becomes "2". UsedSkips 3, or totalSkips 0, leaves remainingSkips at
                // 0 and hides the button.
                int totalSkips = incentiveItem.getTotalSkips();
                int usedSkips = 0;

                // A missing key means no skips have been used yet.
                if (application.settings.contains("UsedSkips")) {
                    usedSkips = application.settings.getInt("UsedSkips");
                }

                if (totalSkips > 0 && usedSkips < totalSkips) {
                    remainingSkips = totalSkips - usedSkips;
                }

                if (remainingSkips > 0 && showSkip) {
                    skipButton.setVisibility(View.VISIBLE);
                    skipButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
                    String strRemainingSkipTitle = app.getLocalizedString("login_skips_remaining").replace("#COUNT#", String.valueOf(remainingSkips));
                    ((TextView) skipButton.findViewById(R.id.txtButtonTitle)).setTextColor(app.getResources().getColor(R.color.white));
                    ((TextView) skipButton.findViewById(R.id.txtButtonTitle)).setText(strRemainingSkipTitle);
                    skipButton.findViewById(R.id.lytButton).setOnClickListener(skipClickListener);
                } else {
                    skipButton.setVisibility(View.GONE);
                }

                LinearLayout whyLayout = (LinearLayout) findViewById(R.id.btnWhy);
                // The link appears only when the URL starts with "http", which covers both http
                // and https. A null or relative URL hides it.
                if (webUrl != null && webUrl.startsWith("http")) {
                    whyLayout.setVisibility(View.VISIBLE);
                    whyLayout.setOnClickListener(whyClickListener);

                    ((TextView) findViewById(R.id.txtWhy)).setText(app.getLocalizedString("login_why"));
                } else {
                    whyLayout.setVisibility(View.GONE);
                }
            }

            // These events are logged with or without an incentive. The bucket value is 0 when no
            // skips remain.
            AnalyticsTracker.getInstance().logEvent("login", "view_login_screen", null, 1);
            AnalyticsTracker.getInstance().logEvent("login", "login_skip_bucket", null, remainingSkips);

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
            registerReceiver(stackResetReceiver, intentFilter);
        } else {
            skipCreate = false;
            finish();
        }
    }

    @Override
    public final void onPause() {

        super.onPause();
    }

    @Override
    public final void onResume() {

        super.onResume();
    }

    @Override
    public final void onDestroy() {

        try {
            unregisterReceiver(stackResetReceiver);
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public final void tint() {

    }

    /**
     * Returns true for every key, including back, so the screen cannot be dismissed this way.
     */
    @Override
    public final boolean onKeyDown(int keycode, KeyEvent event) {

        return true;
    }

    /* Listeners =============================================================================== */

    public View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean skipFlow = skipCreate;
            // The incoming extras are copied after fromSettings is set, so an incoming
            // "fromSettings" value replaces the true set here.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("fromSettings", true);
            if(getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }
    };

    public View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean skipFlow = skipCreate;

            // used to track that skips have been used
            int usedSkips = 0;
            // The used-skip count is stored and committed before navigating. Skip taps are the
            // only place in this class that change it.
            if (application.settings.contains("UsedSkips")) {
                usedSkips = application.settings.getInt("UsedSkips");
            }
            usedSkips++;
            application.settings.putInt(usedSkips, "UsedSkips");
            application.settings.commit();

            Intent intent = new Intent(activity, app.getLaunchActivityClass());
            if(getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            // skippedSession is added after the incoming extras are copied, so it overrides any
            // value passed in.
            intent.putExtra("skippedSession", true);
            startActivity(intent);
        }
    };

    public View.OnClickListener whyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean skipFlow = skipCreate;
            Intent intent = new Intent(activity, BrowserActivity.class);
            // Opens the incentive's web page inside the app's BrowserActivity.
            intent.putExtra("url", incentiveItem.signInIncentiveWebUrl);
            startActivity(intent);
        }
    };
}
