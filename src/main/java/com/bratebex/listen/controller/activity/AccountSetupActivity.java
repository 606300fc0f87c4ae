/*
 * Runs the account-creation form that is opened with an email extra. It validates name, age,
 * gender and password as the user edits them, posts the form to the register endpoint, and then
 * runs the session setup in stages. Text watchers, the agreement checkbox and an input filter keep
 * the create button's look and a custom-gender warning in step with the fields. isFormValid,
 * isGenderValid and isPasswordValid apply the same rules as the click handler. On submit,
 * registerFeed is started with this activity as its observer. update() first handles registerFeed,
 * storing the user id and starting app.initFeed, then handles app.initFeed, which calls
 * loadHiddenWebView and ends in onAuthPageLoaded, where the user is routed to the next screen and
 * the current station is restarted.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.launch.MainPlaybarActivity;
import app.ui.LoadingDialog;
import okhttp3.FormBody;

import analytics2.AlexaAccountLinker;
import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import analytics2.SerendipityTracker;

import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.gms.internal.ads.AppLog;

import java.util.ArrayList;
import java.util.Observable;

import fonts.FontLoader;

import util.InstallationId;

import uk.co.freeradio.R;

public class AccountSetupActivity extends MainPlaybarActivity {

    /**
     * Dedicated feed for the register request, kept apart from app.initFeed. update() tells the
     * two apart by identity, so this must stay the same instance for the life of the screen.
     */
    public InitFeed registerFeed = new InitFeed();
    /**
     * Taken from the "email" extra and sent unchanged as the email form field, since this screen
     * has no email input of its own.
     */
    public String email = null;
    /**
     * A new dialog is created on each submission; the error branch of update dismisses it.
     */
    public LoadingDialog loadingDialog;
    /**
     * Card whose colours and enabled state are set by buttonStateWatcher and onCheckboxClicked to
     * reflect isFormValid.
     */
    public CardView createButton;
    public EditText passwordField;
    public TextView passwordStrengthView;
    /**
     * Set from app.getTermsUrl in onCreate. TermsLinkSpan compares the tapped URL with it to
     * choose the browser title, so any link not equal to it gets the privacy title.
     */
    public String termsUrl = null;
    /**
     * Read from the "linkAlexa" extra; when true, onAuthPageLoaded also starts the Alexa linking
     * intent after routing.
     */
    public Boolean linkAlexa = Boolean.FALSE;

    public static final int INITIAL_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_setup);

        // Everything below needs the started application; otherwise only the layout is set, with
        // nothing localised or wired.
        if(application != null && application.isStarted) {

            findViewById(R.id.root).setBackgroundColor(app.getBrandColor());

            setTitle(app.getLocalizedString("access_account_setup_page"));

            AnalyticsTracker.getInstance().trackScreen("/login/register/");

            Bundle bundle = getIntent().getExtras();
            // getExtras is used without a null check, so the caller must always pass the email
            // extra.
            email = bundle.getString("email");

            ImageButton backButton = (ImageButton)findViewById(R.id.btnBack);
            backButton.setContentDescription(app.getLocalizedString("access_misc_back_button"));
            linkAlexa = getIntent().getBooleanExtra("linkAlexa", false);

            createButton = (CardView)findViewById(R.id.btnCreateAccount);
            // Starts in the disabled look because an empty form can't pass isFormValid; the
            // watchers change it as fields are filled.
            createButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
            ((TextView)findViewById(R.id.txtButtonTitle)).setTextColor(app.getBrandColorTranslucent());

            EditText nameField = (EditText)findViewById(R.id.edtName);
            nameField.setContentDescription(app.getLocalizedString("access_account_setup_name_edit"));
            // Name, age, password and custom-gender fields all share buttonStateWatcher, so an
            // edit in any of them re-runs isFormValid.
            nameField.addTextChangedListener(buttonStateWatcher);
            EditText ageField = (EditText)findViewById(R.id.edtAge);
            ageField.setContentDescription(app.getLocalizedString("access_account_setup_age_edit"));
            ageField.addTextChangedListener(buttonStateWatcher);
            passwordField = (EditText)findViewById(R.id.edtPassword);
            passwordField.setContentDescription(app.getLocalizedString("access_account_setup_password_edit"));
            passwordField.addTextChangedListener(buttonStateWatcher);
            // Restores the show/hide choice saved by onCheckButtonListener. Each branch pairs one
            // raw input type with the matching icon and accessibility text. The font is re-applied
            // after setInputType because a password input type can switch a TextView to a
            // monospace face.
            if(application.settings.getBoolean("showPassword")) {
                application.settings.putBoolean("showPassword", true);
                passwordField.setInputType(145);
                passwordField.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
                ((ImageButton)findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_hide);
                ((ImageButton)findViewById(R.id.btnCheck)).setContentDescription(app.getLocalizedString("access_login_hide_password_button"));
            } else {
                application.settings.putBoolean("showPassword", false);
                passwordField.setInputType(129);
                passwordField.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
                ((ImageButton)findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_show);
                ((ImageButton)findViewById(R.id.btnCheck)).setContentDescription(app.getLocalizedString("access_login_show_password_button"));
            }
            // This second watcher on the password only updates the strength label; the button
            // state comes from buttonStateWatcher.
            passwordField.addTextChangedListener(passwordStrengthWatcher);
            passwordStrengthView = (TextView)findViewById(R.id.txtPasswordStrength);
            passwordStrengthView.setTextColor(getResources().getColor(R.color.white_transparent_40pct));

            //spinner
            Spinner genderSpinner = (Spinner) findViewById(R.id.spiGender);
            // The empty first entry is the initial selection, so isGenderValid fails until a real
            // option is picked.
            ArrayList<String> list = new ArrayList<String>();
            list.add("");
            list.add(app.getLocalizedString("create_account_gender_woman"));
            list.add(app.getLocalizedString("create_account_gender_man"));
            // A null or "false" config value adds the non-binary, prefer-not-to-say and custom
            // entries (six in all); any other value leaves only blank, woman and man.
            String limitGenderOptions = app.globalConfigFeed.getConfigValue(ApiUrls.appCode, "limitGenderOptions");
            Boolean showLimitedGenderData = limitGenderOptions == null
                    || limitGenderOptions.equals("false");
            if(showLimitedGenderData) {
                list.add(app.getLocalizedString("create_account_gender_non_binary"));
                list.add(app.getLocalizedString("create_account_gender_not_say"));
                list.add(app.getLocalizedString("create_account_gender_custom"));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner_item, list);
            dataAdapter.setDropDownViewResource(R.layout.row_spinner_dropdown_item);
            genderSpinner.setAdapter(dataAdapter);
            genderSpinner.setOnItemSelectedListener(genderListener);

            ((TextView)findViewById(R.id.txtHeadingTitle)).setText(app.getLocalizedString("account_setup_header"));
            ((TextView)findViewById(R.id.txtAccountSetupInfo)).setText(app.getLocalizedString("account_setup_info").replace("#APP_NAME#", application.sharedSettings.getConfigValue("text", "appName")));
            ((TextView)findViewById(R.id.txtPasswordStrength)).setText(app.getLocalizedString("account_setup_password_strength_none"));
            // The filter attached here only toggles a warning; it doesn't reject characters.
            EditText customEdt = (EditText)findViewById(R.id.edtGenderCustom);
            customEdt.addTextChangedListener(buttonStateWatcher);
            customEdt.setFilters(new InputFilter[] {genderCustomFilter});
            ((TextView)findViewById(R.id.txtName)).setText(app.getLocalizedString("create_account_name_label"));
            ((TextView)findViewById(R.id.txtAge)).setText(app.getLocalizedString("create_account_age_label"));
            ((TextView)findViewById(R.id.txtGender)).setText(app.getLocalizedString("create_account_gender_label"));
            ((TextView)findViewById(R.id.txtGenderCustom)).setText(app.getLocalizedString("create_account_gender_custom_label"));
            ((TextView)findViewById(R.id.txtPassword)).setText(app.getLocalizedString("create_account_password_label"));

            TextView accountSetupTermsInfo = (TextView)findViewById(R.id.txtAccountSetupTermsInfo);
            String txAtTerms = app.getLocalizedString("account_setup_terms_info");
            // If a URL lookup throws, or a null URL makes replace throw, the exception is
            // swallowed and the text keeps its placeholders. termsUrl may already be set by then.
            try {
                termsUrl = app.getTermsUrl();
                txAtTerms = txAtTerms
                        .replace("#TERMS_URL#", termsUrl)
                        .replace("#PRIVACY_URL#", app.getPrivacyUrl());
            } catch(Exception e) {}
            accountSetupTermsInfo.setText(Html.fromHtml(txAtTerms));
            // fromHtml turns anchor tags into URLSpans, and LinkMovementMethod lets the spans that
            // replace them receive taps.
            accountSetupTermsInfo.setMovementMethod(LinkMovementMethod.getInstance());

            // replace the HTML links with spans that open the in-app browser
            CharSequence text = accountSetupTermsInfo.getText();
            // Guards the cast below; only spannable text carries the URLSpans being replaced.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) accountSetupTermsInfo.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans strips every span from the copy, so any bold or other HTML styling is
                // dropped as well; only the TermsLinkSpans added next remain.
                style.clearSpans();
                for (URLSpan url : urls) {
                    TermsLinkSpan myURLSpan = new TermsLinkSpan(url.getURL());
                    // Start and end come from the original spannable and are valid in the copy
                    // because its text is identical. For example, a link over characters 20 to 32
                    // becomes a TermsLinkSpan over 20 to 32.
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                accountSetupTermsInfo.setText(style);
            }

            ((TextView)findViewById(R.id.txtButtonTitle)).setText(app.getLocalizedString("create_account_button"));

            // Clicks are handled on the layout container, not on createButton itself.
            findViewById(R.id.lytButton).setOnClickListener(createAccountClickListener);
            findViewById(R.id.lytButton).setContentDescription(app.getLocalizedPair("access_account_setup_create_account_button", "access_suffix_button"));

        }
    }

    /**
     * Shows the custom-gender input only while the custom entry is selected. The match is by
     * localised text, so it relies on the same string used to build the list.
     */
    public AdapterView.OnItemSelectedListener genderListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String selected = parent.getSelectedItem().toString();
            if(selected != null && selected.equals(app.getLocalizedString("create_account_gender_custom"))) {
                findViewById(R.id.lytGenderCustomContainer).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.lytGenderCustomContainer).setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure with one toast: name, then
     * password, then age range, then gender, then agreement. submitRegistration runs only when all
     * of them pass. Unlike isFormValid, this tells the user which rule failed.
     */
    public View.OnClickListener createAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Boolean isValidName = !((EditText)findViewById(R.id.edtName)).getText().toString().isEmpty();
            if(isValidName) {
                String password = ((EditText)findViewById(R.id.edtPassword)).getText().toString();
                if(isPasswordValid()) {
                    try {
                        // An empty or non-numeric age throws NumberFormatException, which is
                        // caught below.
                        int ageVal = Integer.parseInt(((EditText) findViewById(R.id.edtAge)).getText().toString());
                        // Bounds are inclusive: 16 and 120 pass, while 15 and 121 get the
                        // warnings.
                        if(ageVal < 16) {
                            Toast.makeText(activity, app.getLocalizedString("account_setup_age_warning2"), Toast.LENGTH_SHORT).show();
                        } else if(ageVal > 120) {
                            Toast.makeText(activity, app.getLocalizedString("account_setup_age_warning3"), Toast.LENGTH_SHORT).show();
                        } else if(isGenderValid()) {
                            if(((CheckBox)findViewById(R.id.chkAgree)).isChecked()) {
                                submitRegistration();
                            } else {
                                Toast.makeText(activity, app.getLocalizedString("account_setup_terms_warning"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // empty gender or invalid custom value
                            Toast.makeText(activity, app.getLocalizedString("account_setup_gender_warning"), Toast.LENGTH_SHORT).show();
                        }
                    } catch(Exception e) {
                        // The catch covers the whole try block, so an exception thrown after
                        // parsing, including one from submitRegistration, also shows this age
                        // message.
                        Toast.makeText(activity, app.getLocalizedString("account_setup_age_warning1"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // isPasswordValid failed, so length picks the toast: under six characters gets
                    // the minimum message, otherwise the strength score was 20 or less.
                    if(password.length() < 6) {
                        // password shorter than 6 characters
                        Toast.makeText(activity, app.getLocalizedString("account_setup_create_password_minimum"), Toast.LENGTH_SHORT).show();
                    } else {
                        // password too weak
                        Toast.makeText(activity, app.getLocalizedString("account_setup_password_warning"), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // empty name
                Toast.makeText(activity, app.getLocalizedString("account_setup_name_warning"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Applies the same rules as the click handler, returned as one boolean that drives the
     * button's look. A name made only of spaces counts as non-empty, and an age parse failure
     * gives false.
     */
    public final boolean isFormValid() {
        Boolean nameNotEmpty = !((EditText)findViewById(R.id.edtName)).getText().toString().isEmpty();
        if(nameNotEmpty) {
            boolean ageValid = false;
            try {
                int ageVal = 0;
                ageVal = Integer.parseInt(((EditText) findViewById(R.id.edtAge)).getText().toString());
                // age is valid if they've entered the age as between 16 and 120
                ageValid = ageVal >= 16 && ageVal <= 120;
            } catch(Exception e ) {
                ageValid = false;
            }
            // Short-circuit order means the gender, password and checkbox checks run only once the
            // age is valid.
            return ageValid && isGenderValid() && isPasswordValid() && ((CheckBox)findViewById(R.id.chkAgree)).isChecked();
        } else {
            return false;
        }
    }

    /**
     * The blank placeholder fails. The custom option passes only with at least one character in
     * the custom field, and every other entry passes. Text that triggers the custom-field warning
     * still passes here.
     */
    public final boolean isGenderValid() {
        String selectedGender = ((Spinner)findViewById(R.id.spiGender)).getSelectedItem().toString();
        if(selectedGender == null || selectedGender.equals("")) {
            // empty gender
            return false;
        } else {
            if(selectedGender.equals(app.getLocalizedString("create_account_gender_custom"))) {
                String customGender = ((EditText)findViewById(R.id.edtGenderCustom)).getText().toString();
                Boolean customGenderNotEmpty = customGender != null && customGender.length() > 0;
                return customGenderNotEmpty;
            } else {
                return true;
            }
        }
    }

    public final boolean isPasswordValid() {
        String password = ((EditText)findViewById(R.id.edtPassword)).getText().toString();
        Boolean passwordAbove6Chars = password.length() >= 6;
        if(passwordAbove6Chars) {
            int passwordStrength = calculatePasswordStrength(password);
            // The score must exceed 20. "abcdef" scores 10 for length 6 plus 10 for lowercase, 20
            // in all, and fails. "abcdef1" adds 10 for one digit and 2 for the mix, reaching 32,
            // and passes.
            return passwordStrength > 20;
        } else {
            return false;
        }
    }

    /**
     * Reads every field again straight from the views; the caller must already have checked the
     * form.
     */
    public final void submitRegistration() {
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");

        //parse the form data
        FormBody.Builder postDataBuilder = new FormBody.Builder();
        postDataBuilder.add("udid", InstallationId.getInstallationId(getApplicationContext()));
        postDataBuilder.add("appid", ApiUrls.appId);
        // Prefers a live fix formatted as "lat,lng" and falls back to the saved "LastLocation"
        // string; with neither, the location field is left out.
        String locationString = null;
        if(application.location == null) {
            locationString = application.settings.getString("LastLocation");
        } else {
            locationString = application.location.getLatitude() + "," + application.location.getLongitude();
        }
        if(locationString != null) {
            postDataBuilder.add("location", locationString);
        }
        postDataBuilder.add("fullname", ((EditText)findViewById(R.id.edtName)).getText().toString());
        postDataBuilder.add("email", email);
        postDataBuilder.add("age", ((EditText)findViewById(R.id.edtAge)).getText().toString());
        postDataBuilder.add("password", ((EditText)findViewById(R.id.edtPassword)).getText().toString());
        String chosenGender = ((Spinner)findViewById(R.id.spiGender)).getSelectedItem().toString();
        // With the custom entry selected, the typed text is sent, or the custom label itself when
        // the field is empty.
        if (chosenGender != null && chosenGender.equals(app.getLocalizedString("create_account_gender_custom"))) {
            chosenGender = ((EditText)findViewById(R.id.edtGenderCustom)).getText().toString();
            if(chosenGender.isEmpty()) {
                // if they didn't fill out the custom field, pass the custom option's label as the value
                chosenGender = app.getLocalizedString("create_account_gender_custom");
            }
        }
        // Maps to one-letter codes by comparing with the localised labels, ignoring case: woman
        // gives f, man m, non-binary n, prefer-not-to-say u, anything else "o" plus the text. For
        // example, custom "Agender" sends "oAgender", and a custom entry equal to the man label in
        // other letter case sends "m".
        String genderParam;
        if(chosenGender == null) {
            genderParam = "u";
        } else if(chosenGender.equalsIgnoreCase(app.getLocalizedString("create_account_gender_woman"))) {
            genderParam = "f";
        } else if(chosenGender.equalsIgnoreCase(app.getLocalizedString("create_account_gender_man"))) {
            genderParam = "m";
        } else if(chosenGender.equalsIgnoreCase(app.getLocalizedString("create_account_gender_non_binary"))) {
            genderParam = "n";
        } else if(chosenGender.equalsIgnoreCase(app.getLocalizedString("create_account_gender_not_say"))) {
            genderParam = "u";
        } else { // other
            genderParam = "o" + chosenGender;
        }
        postDataBuilder.add("gender", genderParam);
        FormBody postData = postDataBuilder.build();
        String url = ApiUrls.baseUrl + "register/";

        // send off the info
        registerFeed.stopFeed();
        registerFeed.addObserver(activity);
        // Interval and error-limit values match those set on app.initFeed in update.
        registerFeed.setUpdateInterval(-1);
        registerFeed.setMaxLoadErrors(0);
        registerFeed.setUrl(url);
        registerFeed.setPostData(postData);
        registerFeed.startFeed();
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
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void update(Observable observable, Object data) {
        super.update(observable, data);

        if(observable == registerFeed) {
            AppLog.debug("REG observable == registerFeed");

            // Stops the feed and removes observers before handling, so it calls back again only
            // after submitRegistration re-subscribes.
            registerFeed.stopFeed();
            registerFeed.deleteObservers();

            if(registerFeed.error) {
                //didn't create account properly
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, registerFeed.toastMessage, Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                    }
                });
            } else {
                //created account!!
                // save the login session details
                application.settings.putString("userIdv9", this.registerFeed.getUserId());
                application.settings.commit();

                // track user id
                AnalyticsTracker.getInstance().setUserId(application.settings.getString("userIdv9"));

                // SYNC subscriptions
                SerendipityTracker.getInstance().syncSubscription();

                // log in to revenue cat
                RevenueCatManager.getInstance().login(application.settings.getString("userIdv9"), app.initFeed.getBrandCode());

                //start init feed
                String url = ApiUrls.getInitUrl(application.location, registerFeed.getUserId());
                // The init URL is built with the new user id, so the refreshed init feed reflects
                // the registered account.
                AppLog.debug("REG startInitFeed()");
                // Same stop, observe, configure and start sequence as registerFeed; its completion
                // drives the second branch below.
                app.initFeed.stopFeed();
                app.initFeed.addObserver(activity);
                app.initFeed.setUpdateInterval(-1);
                app.initFeed.setMaxLoadErrors(0);
                app.initFeed.setUrl(url);
                app.initFeed.startFeed();

                // These three managers start their own feeds here; nothing in this class waits for
                // them.
                SubscriptionsManager.getInstance().startSubscriptionsFeed();
                BookmarkManager.getInstance().startSubscriptionsFeed();
                ListeningManager.getInstance().startSubscriptionsFeed();
            }

        } else if(observable == app.initFeed) {
            // Removing the observer keeps later init-feed reloads from logging the registration
            // event or loading the hidden web view again.
            AppLog.debug("REG observable == listenApp.initFeed");

            // track registration
            AnalyticsTracker.getInstance().logEvent("login", "registered", null, 0L);

            // stop observing initfeed
            app.initFeed.deleteObserver(this);

            // onAuthPageLoaded override will handle loading redirection and playing etc
            loadHiddenWebView();
        }
    }

    @Override
    public final void onAuthPageLoaded() {
        AppLog.debug("AUTH onHiddenWebViewLoaded()");
        if(PremiumActivity.isActive) {

            Intent it = new Intent(activity, PremiumActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("FromLogin", true);
            startActivity(it);

        } else if(NowPlayingActivity.isActive) {

            Intent it = new Intent(activity, NowPlayingActivity.class);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);

        } else {
            // show home

            Intent it;
            Boolean showEventFlow = getIntent().getBooleanExtra("showEventFlow", false);

            if(showEventFlow) {
                it = new Intent(activity, VideoEventActivity.class );

            } else {
                it = new Intent(activity, app.getLaunchActivityClass());
            }
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
        }

        // Alexa linking starts after the routing intent, so it opens on top of the chosen screen.
        if(linkAlexa) {
            startActivity(AlexaAccountLinker.getInstance().buildLinkIntent(this));
        }

        // HQ/LQ
        try {
            // Re-resolves the current station by name from the fresh init feed and calls
            // playStream again, stopping and restarting playback when a stream was playing. Any
            // exception here is swallowed, and the routing above has already been started.
            Boolean dialAllowHQ = StationManager.getInstance().isHq();
            AppLog.debug("HQ/LQ: HQ: " + dialAllowHQ);

            if (app.currentStation != null) {
                StationManager.getInstance().setCurrentStation(app.initFeed.getRootStationByName(app.currentStation.getRootAttribute("name")));

                // your station url may have been changed
                if (app.isStreamingPlaying()) {
                    stopPlayback();
                    app.playStream(app.currentStation.getRootAttribute("name"), app.currentStation.getDescription(), app.currentStation.getHqUrl(), app.currentStation.getLqUrl(), dialAllowHQ);
                    startPlayback();
                } else {
                    app.playStream(app.currentStation.getRootAttribute("name"), app.currentStation.getDescription(), app.currentStation.getHqUrl(), app.currentStation.getLqUrl(), dialAllowHQ);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Same effect as the hardware back key handled in onKeyDown.
     */
    public void onBackButtonListener(View view) {
        finish();
    }

    /**
     * Each tap toggles the gender explanation's visibility; the localised text is assigned before
     * the toggle.
     */
    public void onWhyAskButtonListener(View view) {
        AppLog.debug("onWhyAskButtonListener()");
        TextView whyAskTextView = (TextView)findViewById(R.id.txtAccountSetupGenderWhyInfo);
        whyAskTextView.setText(app.getLocalizedString("account_setup_gender_why_ask_info"));
        if(whyAskTextView.getVisibility()==View.VISIBLE){
            whyAskTextView.setVisibility(View.GONE);
        } else {
            whyAskTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tap toggles the age explanation's visibility.
     */
    public void onWhyAgeButtonListener(View view) {

        AppLog.debug("onWhyAgeButtonListener()");
        TextView whyAgeTextView = (TextView)findViewById(R.id.txtAccountSetupAgeWhyInfo);
        if(whyAgeTextView.getVisibility()==View.VISIBLE){
            whyAgeTextView.setText(app.getLocalizedString("account_setup_age_why_ask_info"));
            whyAgeTextView.setVisibility(View.GONE);
        } else {
            whyAgeTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Flips the saved showPassword flag and updates the field, icon and description to match. The
     * commit makes onCreate restore this choice next time.
     */
    public void onCheckButtonListener(View view) {
        AppLog.debug("onCheckButtonListener()");
        AppLog.debug("showPassword: " + application.settings.getBoolean("showPassword"));

        if(application.settings.getBoolean("showPassword")) {
            application.settings.putBoolean("showPassword", false);
            passwordField.setInputType(129);
            passwordField.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
            ((ImageButton)findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_show);
            ((ImageButton)findViewById(R.id.btnCheck)).setContentDescription(app.getLocalizedString("access_login_show_password_button"));
        } else {
            application.settings.putBoolean("showPassword", true);
            passwordField.setInputType(145);
            passwordField.setTypeface(FontLoader.getTypeface(getString(R.string.font_400_weight)));
            ((ImageButton)findViewById(R.id.btnCheck)).setImageResource(R.drawable.password_hide);
            ((ImageButton)findViewById(R.id.btnCheck)).setContentDescription(app.getLocalizedString("access_login_hide_password_button"));
        }
        application.settings.commit();
    }

    /**
     * Checkbox taps don't fire the text watchers, so this repeats buttonStateWatcher's logic to
     * refresh the button when agreement changes.
     */
    public void onCheckboxClicked(View view) {
        if(isFormValid()) {
            createButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
            ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(app.getPrimaryColor());
            createButton.setEnabled(true);
        } else {
            createButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
            ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(app.getBrandColorTranslucent());
            createButton.setEnabled(false);
        }
    }

    /**
     * Scores a password by character classes and returns 0 below six characters. Each character
     * counts once: a digit, else lowercase, else uppercase, else any other defined character (for
     * example a space or '!') counts as special. Undefined code points count nowhere.
     */
    public static int calculatePasswordStrength(String password){
        int upper = 0, lower = 0, number = 0, special = 0, strength = 0;

        for (int i = 0; i < password.length(); i++){
            char ch = password.charAt(i);
            if(Character.isDigit(ch)) {
                number++;
            } else if (Character.isLowerCase(ch)) {
                lower++;
            } else if (Character.isUpperCase(ch)) {
                upper++;
            } else if (Character.isDefined(ch)) {
                special++;
            }
        }

        if (password.length() >= 6){
            // Length 6 or 7 adds 10; length 8 or more adds 25.
            strength = password.length() > 7 ? 25: 10;

            if (lower >  0) strength += 10;
            if (upper > 0) strength += 10;

            // One digit adds 10 and two or more add 25; special characters follow the same steps
            // below.
            if (number == 1){
                strength += 10;
            } else if (number > 1){
                strength += 25;
            }

            if (special == 1){
                strength += 10;
            } else if (special > 1){
                strength += 25;
            }

            // reward for mixed characters
            if (number >0 && (lower>0||upper>0)) {
                strength += 2;

                // further reward
                if (lower>0 && upper>0) {
                    strength += 3;
                    if(special > 0) {
                        strength += 5;
                    }
                }
            }
        }

        return strength;
    }

    public TextWatcher passwordStrengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(passwordStrengthView != null) {
                if(s.length() < 6) {
                    passwordStrengthView.setText(app.getLocalizedString("account_setup_password_strength_none"));
                } else {
                    int strength = AccountSetupActivity.calculatePasswordStrength(s.toString());
                    if (strength <= 25) {
                        passwordStrengthView.setText(app.getLocalizedString("account_setup_password_strength_poor"));
                    } else if (strength <= 50) {
                        passwordStrengthView.setText(app.getLocalizedString("account_setup_password_strength_ok"));
                    } else if (strength <= 75) {
                        passwordStrengthView.setText(app.getLocalizedString("account_setup_password_strength_good"));
                    } else {
                        passwordStrengthView.setText(app.getLocalizedString("account_setup_password_strength_best"));
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Re-runs isFormValid on each edit of any watched field and applies the enabled or disabled
     * colours and state, matching onCheckboxClicked.
     */
    public TextWatcher buttonStateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(createButton != null) {
                if (isFormValid()) {
                    createButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_enabled));
                    ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(app.getPrimaryColor());
                    createButton.setEnabled(true);
                } else {
                    createButton.setCardBackgroundColor(getResources().getColor(R.color.onboarding_button_disabled));
                    ((TextView) findViewById(R.id.txtButtonTitle)).setTextColor(app.getBrandColorTranslucent());
                    createButton.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public InputFilter genderCustomFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            TextView txtWarning = (TextView) findViewById(R.id.txtGenderCustomNoSpecialChars);
            String sourceText = source.toString();
            if(containsSpecialCharacters(sourceText)) {
                txtWarning.setVisibility(View.VISIBLE);
            } else {
                txtWarning.setVisibility(View.GONE);
            }
            return null;
        }

        // Letters of any script, as judged by Character.isLetter, and '-' are allowed; digits,
        // spaces and punctuation count as special. Empty text returns false.
        private boolean containsSpecialCharacters(String text) {
            boolean containsSpecialChar = false;
            for(int i = 0; i < text.length(); i++) {
                char current = text.charAt(i);
                // letters and '-' are allowed
                if(!Character.isLetter(current) && current != '-') {
                    containsSpecialChar = true;
                    break;
                }
            }
            return containsSpecialChar;
        }
    };

    /**
     * A tap opens the in-app BrowserActivity with controls hidden. The title is chosen by equality
     * with termsUrl, so any other link in the text gets the privacy title.
     */
    public final class TermsLinkSpan extends ClickableSpan {

        public String url;

        public TermsLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public final void onClick(View widget) {

            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("showControls", false);
            if(url.equals(termsUrl)) {
                intent.putExtra("title", app.getLocalizedString("settings_account_terms"));
            } else {
                intent.putExtra("title", app.getLocalizedString("settings_account_privacy"));
            }
            intent.putExtra("appTint", true);
            startActivity(intent);

        }
    }

    @Override
    public final void tint() {
        AppLog.debug("tint()");
    }

}
