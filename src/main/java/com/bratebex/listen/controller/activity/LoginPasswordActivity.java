/*
 * Collects the password for an email passed in the launching intent, posts it with device details
 * to the login endpoint through loginFeed, and handles the reply as an Observer in update(). On
 * success it stores the returned user id, tells the analytics and subscription managers, and
 * points the shared app.initFeed at the init URL for that user. When the init feed reports back,
 * observation stops, a hidden web view is loaded, and onAuthPageLoaded picks the next screen,
 * restarts the current station's stream and finishes this one. The two feeds must run in that
 * order, since the init URL needs the id from the login reply. The sign-in button's colours follow
 * the password length, and the show/hide choice is kept in application settings.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.launch.MainPlaybarActivity;

import analytics2.AlexaAccountLinker;
import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import analytics2.SerendipityTracker;

import util.PathUtils;
import telephony.CarrierUtils;
import okhttp3.FormBody;
import fonts.FontLoader;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.controller.MainApplication;

import java.util.Observable;

import uk.co.freeradio.R;

public class LoginPasswordActivity extends MainPlaybarActivity {

    /**
     * Feed used only for the login POST, kept apart from app.initFeed. It is reused on every
     * attempt, so the click handler stops it and sets it up again before each start.
     */
    public InitFeed loginFeed = new InitFeed();

    public EditText passwordEdit;
    public CardView signInButton;
    /**
     * Read from the "linkAlexa" intent extra in onCreate. When true, onAuthPageLoaded starts the
     * account-linking intent after it has started the next screen.
     */
    public Boolean linkAlexa = false;

    public View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The email arrives as an extra from the previous screen and is not checked here, so
            // it is null if the caller left it out.
            String email = getIntent().getStringExtra("email");
            String password = passwordEdit.getText().toString();

            // Any non-empty password is submitted. The six-character rule in passwordWatcher only
            // changes colours, so a 3-character password still posts.
            if (password != null && password.length() > 0) {
                // log in
                FormBody.Builder builder = new FormBody.Builder();

                // Location is optional. When it is known it is sent as "latitude,longitude", for
                // example "51.5074,-0.1278" from String.valueOf on the two doubles.
                Location location = application.location;
                builder.add("udid", ApiUrls.udid);
                builder.add("appid", ApiUrls.appId);
                if (location != null) {
                    builder.add("location", String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
                }
                builder.add("email", email);
                builder.add("password", password);
                builder.add("device", Build.MODEL);
                builder.add("appid", ApiUrls.appId);
                // Each path through this block adds a "carrier" field: the encoded name, or an
                // empty string when there is no name or the lookup throws.
                try {
                    String carrierName = CarrierUtils.getCarrierName(((ListenMainApplication) MainApplication.instance).getApplicationContext());
                    // Uri.encode percent-encodes the name, so a space becomes %20. It returns null
                    // only when the carrier name itself is null, which leads to the else branch.
                    String carrierName2Url = Uri.encode(carrierName);
                    if (carrierName2Url != null) {
                        AppLog.debug("Adding carrier: " + carrierName2Url);
                        builder.add("carrier", carrierName2Url);
                    } else {
                        AppLog.error("No carrier");
                        builder.add("carrier", "");
                    }
                } catch (Exception e) {
                    AppLog.error("Exception: " + e.getMessage());
                    AppLog.error("No carrier");
                    builder.add("carrier", "");
                }

                // The login endpoint is the API base URL followed by "login/".
                String url = PathUtils.appendPath(new StringBuilder(), ApiUrls.baseUrl, "login/");
                AppLog.debug("Login URL: " + ApiUrls.baseUrl + "login/");
                FormBody postData = builder.build();

                // The stored auth token and its expiry are removed and committed before the
                // request, so a failed attempt leaves no earlier token in settings.
                app.settings.remove("xAuthorization");
                app.settings.remove("xAuthorizationExpiry");
                app.settings.commit();

                // Stopping first ends any request from an earlier tap before the feed is set up
                // again. loadFeed uses the same interval and error settings for the init feed.
                loginFeed.stopFeed();
                // The observer is added before startFeed so the result cannot arrive unobserved.
                // update() removes it once a result comes in.
                loginFeed.addObserver(activity);
                loginFeed.setUpdateInterval(-1);
                loginFeed.setMaxLoadErrors(0);
                loginFeed.setPostData(postData);
                loginFeed.setUrl(url);
                loginFeed.startFeed();
            } else {
                // show warning toast
                Toast.makeText(activity, app.getLocalizedString("login_password_warning"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /* Lifecycle =============================================================================== */

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_password);

        // If the application has not started, onCreate returns with the bare layout. No listeners
        // are wired, passwordEdit and signInButton stay null, and the receiver is not registered.
        if (this.application == null || !this.application.isStarted) {
            return;
        }

        findViewById(R.id.root).setBackgroundColor(this.app.getBrandColor());

        // Accessibility
        setTitle(this.app.getLocalizedString("access_login_password_page"));
        AnalyticsTracker.getInstance().trackScreen("/login/password/");

        ((ImageButton)findViewById(R.id.btnBack)).setContentDescription(this.app.getLocalizedString("access_misc_back_button"));

        passwordEdit = (EditText)findViewById(R.id.edtPassword);
        passwordEdit.setOnEditorActionListener(editorActionListener);
        passwordEdit.addTextChangedListener(passwordWatcher);
        passwordEdit.setContentDescription(this.app.getLocalizedString("access_login_password_edit"));
        passwordEdit.requestFocus();

        // The show/hide state lives in application settings, so it carries over between visits.
        // Both branches write back the value just read without committing; only
        // onCheckButtonListener flips and commits it.
        if (application.settings.getBoolean("showPassword")) {
            application.settings.putBoolean("showPassword", true);
            // The typeface is set again after each input-type change, because password input types
            // can replace the field's font.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordEdit.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
            ((ImageButton) findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_hide);
            ((ImageButton) findViewById(R.id.btnCheck)).setContentDescription(app.getLocalizedString("access_login_hide_password_button"));
        } else {
            application.settings.putBoolean("showPassword", false);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
            ((ImageButton) findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_show);
            ((ImageButton) findViewById(R.id.btnCheck)).setContentDescription(app.getLocalizedString("access_login_show_password_button"));
        }
        linkAlexa = getIntent().getBooleanExtra("linkAlexa", false);

        signInButton = (CardView)findViewById(R.id.btnSignIn);
        // The button starts in disabled colours, and passwordWatcher switches them as text is
        // typed. Taps are not blocked by these colours.
        signInButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
        ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(this.app.getBrandColorTranslucent());

        ((TextView)findViewById(R.id.txtPassword)).setText(this.app.getLocalizedString("login_password_label"));

        // The click listener goes on the inner lytButton view rather than on the CardView itself.
        findViewById(R.id.lytButton).setOnClickListener(signInClickListener);
        findViewById(R.id.lytButton).setContentDescription(this.app.getLocalizedPair("login_password_sign_in_button", "access_suffix_button"));

        ((TextView)findViewById(R.id.txtHeadingTitle)).setText(this.app.getLocalizedString("login_password_header"));

        String info = this.app.getLocalizedString("login_password_info");
        // The #APP_NAME# placeholder in the localized text is replaced with the configured app
        // name.
        info = info.replace("#APP_NAME#", application.sharedSettings.getConfigValue("text", "appName"));
        ((TextView)findViewById(R.id.txtLoginPasswordInfo)).setText(info);

        ((TextView) findViewById(R.id.txtButtonTitle)).setText(this.app.getLocalizedString("login_password_sign_in_button"));

        ((Button)findViewById(R.id.btnForgotPassword)).setText(this.app.getLocalizedString("login_password_forgot_password_button"));

        // Accessibility
        try {
            findViewById(R.id.btnBack).setContentDescription(this.app.getLocalizedString("access_misc_back_button"));
        } catch (Exception e) {}

        // Listens for the app's clear-stack broadcast with the base class's receiver. onDestroy
        // unregisters it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
        registerReceiver(stackResetReceiver, intentFilter);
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

        // Any of these removals can throw, for example unregistering a receiver that was never
        // registered after onCreate's early return. One catch covers all three, and
        // super.onDestroy still runs.
        try {
            app.initFeed.deleteObserver(activity);
            loginFeed.deleteObserver(activity);
            unregisterReceiver(stackResetReceiver);
        } catch (Exception e) {}
        super.onDestroy();
    }

    /* Listeners =============================================================================== */

    @Override
    public final void onAuthPageLoaded() {

        AppLog.debug("AUTH onHiddenWebViewLoaded()");

        try {
            // Routing takes the first case that applies: the premium screen if it is active
            // (flagged as coming from login), then now playing, then the event flow if the intent
            // asked for it, otherwise the app's launch activity. FLAG_ACTIVITY_CLEAR_TOP brings an
            // existing instance forward and closes the activities above it.
            if (PremiumActivity.isActive) {
                Intent intentPremium = new Intent(activity, PremiumActivity.class);
                intentPremium.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentPremium.putExtra("FromLogin", true);
                startActivity(intentPremium);
            } else if (NowPlayingActivity.isActive) {
                Intent intentNowPlaying = new Intent(activity, NowPlayingActivity.class);
                intentNowPlaying.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentNowPlaying);
            } else {
                boolean launchEventFlow = getIntent().getBooleanExtra("showEventFlow", false);
                if (launchEventFlow) {
                    Intent intent = new Intent(activity, VideoEventActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, app.getLaunchActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            // Account linking is started after the routing intent, so it opens on top of the
            // chosen screen.
            if (linkAlexa) {
                startActivity(AlexaAccountLinker.getInstance().buildLinkIntent(this));
            }

            // restart the current station's stream with the chosen quality
            boolean hq = StationManager.getInstance().isHq();
            AppLog.debug("HQ/LQ: HQ: " + hq);
            // The current station is looked up again by name in the freshly loaded init feed, so
            // the station manager holds the signed-in user's copy. If audio is playing, playback
            // is stopped, the stream is set up at the stored HQ/LQ choice and playback starts
            // again; otherwise only playStream is called.
            if (app.currentStation != null) {
                StationManager.getInstance().setCurrentStation(app.initFeed.getRootStationByName(app.currentStation.getRootAttribute("name")));
                if (app.isStreamingPlaying()) {
                    stopPlayback();
                    app.playStream(app.currentStation.getRootAttribute("name"), app.currentStation.getDescription(), app.currentStation.getHqUrl(), app.currentStation.getLqUrl(), hq);
                    startPlayback();
                } else {
                    app.playStream(app.currentStation.getRootAttribute("name"), app.currentStation.getDescription(), app.currentStation.getHqUrl(), app.currentStation.getLqUrl(), hq);
                }
            }
        } catch(Exception e) {}

        // The catch above swallows routing failures, so this screen finishes even when they
        // happen.
        finish();
    }

    /**
     * Only logs; this screen applies no tint.
     */
    @Override
    public final void tint() {

        AppLog.debug("tint()");
    }

    // Event Listeners ========================================================================= */

    public void onBackButtonListener(View view) {

        finish();
    }

    /**
     * Flips the stored show/hide flag, applies the matching input type, typeface, icon and
     * accessibility text, then commits the setting.
     */
    public void onCheckButtonListener(View view) {

        AppLog.debug("onCheckButtonListener()");

        AppLog.debug("showPassword: " + application.settings.getBoolean("showPassword"));

        if (application.settings.getBoolean("showPassword")) {
            application.settings.putBoolean("showPassword", false);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
            ((ImageButton) findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_show);
            ((ImageButton) findViewById(R.id.btnCheck)).setContentDescription(app.getLocalizedString("access_login_show_password_button"));
        } else {
            application.settings.putBoolean("showPassword", true);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordEdit.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
            ((ImageButton) findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_hide);
            ((ImageButton) findViewById(R.id.btnCheck)).setContentDescription(app.getLocalizedString("access_login_hide_password_button"));
        }
        application.settings.commit();
    }

    public void onClearButtonListener(View view) {

        // Clearing the text fires passwordWatcher, which puts the button back in disabled colours.
        passwordEdit.setText("");
    }

    public void onForgotPasswordButtonListener(View view) {

        // Passes the entered email on so the reset screen can reuse it.
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("email", getIntent().getStringExtra("email"));
        startActivity(intent);
    }

    /**
     * Points the shared app.initFeed at the given URL, registers the activity as observer and
     * starts it. The result arrives in the initFeed branch of update().
     */
    public static void loadFeed(LoginPasswordActivity loginFragment, String url) {
        loginFragment.app.initFeed.stopFeed();
        loginFragment.app.initFeed.addObserver(loginFragment.activity);
        loginFragment.app.initFeed.setUpdateInterval(-1);
        loginFragment.app.initFeed.setMaxLoadErrors(0);
        loginFragment.app.initFeed.setUrl(url);
        loginFragment.app.initFeed.startFeed();
    }

    /* TextWatcher ============================================================================= */

    public TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // signInButton is null until onCreate gets past its early return, so this check stops
            // the watcher failing on a bare layout.
            if (signInButton != null) {
                // The threshold is six characters: "abcde" keeps disabled colours, and "abcdef"
                // switches to enabled colours with the primary text colour.
                if (s.length() >= 6) {
                    signInButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
                    ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(app.getPrimaryColor());
                } else {
                    signInButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
                    ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(app.getBrandColorTranslucent());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /* EditorActionListeners =================================================================== */

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            // the keyboard's "next" action submits the password
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // The click listener never reads its View argument, so passing null works.
                signInClickListener.onClick(null);
                handled = true;
            }

            // Returning false for every other action leaves those keyboard actions to the default
            // handling.
            return handled;
        }
    };

    /* Observer ================================================================================ */

    @Override
    public final void update(Observable observable, Object data) {

        super.update(observable, data);

        // Feed callbacks may come off the main thread. The feed is stopped and its observers
        // removed at once so no later callback comes back here, and all view changes are posted to
        // the UI thread.
        if (observable == loginFeed) {

            loginFeed.stopFeed();
            loginFeed.deleteObservers();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On error, the server's toast message, or a localized fallback, replaces
                        // the info text and the field turns red.
                        if (loginFeed.error) {
                            ((TextView) findViewById(R.id.txtLoginPasswordInfo)).setText(loginFeed.toastMessage != null ? loginFeed.toastMessage : app.getLocalizedString("login_password_error"));
                            passwordEdit.setTextColor(Color.RED);
                            passwordEdit.setBackgroundResource(R.drawable.v9_edit_text_error_background);
                        } else if (loginFeed.isUserLoggedIn() || !loginFeed.settingsItem.shouldNag) {
                            // The id is committed to settings first, because the next three calls
                            // read it back from there.
                            application.settings.putString("userIdv9", loginFeed.getUserId());
                            application.settings.commit();

                            AnalyticsTracker.getInstance().setUserId(application.settings.getString("userIdv9"));
                            SerendipityTracker.getInstance().syncSubscription();
                            RevenueCatManager.getInstance().login(application.settings.getString("userIdv9"), app.initFeed.getBrandCode());

                            loginFeed.deleteObserver(LoginPasswordActivity.this.activity);
                            // The init URL is built from the location and the new user id.
                            // loadFeed registers this activity, so the init feed's reply reaches
                            // the else-if branch below.
                            loadFeed(LoginPasswordActivity.this, ApiUrls.getInitUrl(application.location, loginFeed.getUserId()));

                            // Starts the subscriptions, bookmarks and listening feeds for the
                            // newly signed-in user.
                            SubscriptionsManager.getInstance().startSubscriptionsFeed();
                            BookmarkManager.getInstance().startSubscriptionsFeed();
                            ListeningManager.getInstance().startSubscriptionsFeed();
                        }
                    } catch (Exception e) {}
                }
            });
        } else if (observable == app.initFeed) {
            // The init feed has reloaded for the signed-in user. Observation is stopped before
            // the hidden web login (whose onAuthPageLoaded moves on) so that it runs only once.
            app.initFeed.stopFeed();
            app.initFeed.deleteObserver(LoginPasswordActivity.this);
            AnalyticsTracker.getInstance().logEvent("login", "logged in", null, 0);
            loadHiddenWebView();
        }
    }
}
