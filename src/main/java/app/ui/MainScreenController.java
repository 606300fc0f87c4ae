/*
 * A settings screen fragment that inflates the settings layout, fills every label with a localized
 * string and wires buttons and switches to listeners that write preferences, open in-app web
 * pages, start activities or build a mail chooser. onCreateView does the one-time setup and
 * publishes the live instance in the static current field. onResume refreshes the premium,
 * account, region and account-link sections, and hands this fragment to the init feed's premium
 * status feed. update() reacts once to that feed and redraws the premium section on the UI thread,
 * and onPause removes the observer again. Logout goes through a confirmation dialog whose positive
 * callback, onLogoutConfirmed, restarts the logout and init feeds and clears stored account state.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.StationAdapter;
import analytics2.AlexaAccountLinker;
import analytics2.AnalyticsTracker;
import analytics2.ApiUrls;
import analytics2.LinkCallback;
import app.launch.MainPlaybarActivity;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.CarModeActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.SleepActivity;
import com.bratebex.listen.model.OblenoManager;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.SourcepointManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.view.AimSwitch;
import com.google.android.gms.internal.ads.AppLog;
import com.nielsen.app.sdk.AppSdk;
import com.renvolia.bauernielsen.NielsenTracker;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.StreamingServiceBinder;
import dialog.AlexaLinkFailureDialog;
import playout.PreferenceStore;
import util.NetworkUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

/**
 * Acts as the logout dialog's listener, as an Observer of the premium status feed and as the
 * LinkCallback registered with AlexaAccountLinker in onCreateView.
 */
public class MainScreenController extends BaseFragment
        implements AlexaLinkFailureDialog.DialogListener,
        Observer, LinkCallback {

    /**
     * Points at the instance whose view was last created and is cleared in onDestroyView, so it is
     * null whenever no settings view exists. It is set even when the view setup in onCreateView
     * throws, because that exception is caught before the assignment.
     */
    public static MainScreenController current;

    /**
     * Holds the region RecyclerView, assigned only by populateRegionList when stored regions
     * exist, so it stays null when the region section is hidden.
     */
    public RecyclerView stationList;
    /**
     * Rebuilt on every populateRegionList call that finds stored regions, so the list shows the
     * preference entries read on that call.
     */
    public StationAdapter stationAdapter;

    /**
     * Only delegates to the base fragment. All view work happens in onCreateView and onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the autoplay choice as an int: 0 when switched on and 2 when switched off.
     * onCreateView treats any stored value other than 2 as on, so a value of 0 or any other number
     * shows the switch checked.
     */
    public CompoundButton.OnCheckedChangeListener autoPlayListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    AnalyticsTracker.getInstance().logEvent(
                            "settings", "auto start", isChecked ? "on" : "off", 0L);
                    MainApplication app = MainScreenController.this.application;

                    if (isChecked) {
                        app.settings.putInt(0, "autoplay");
                    } else {
                        app.settings.putInt(2, "autoplay");
                    }
                    app.settings.commit();

                    app.settings.getInt("autoplay");
                }
            }
            ;


    /**
     * Saves the high-quality-on-mobile-data flag and restarts the stream only when a stream is
     * playing and Wi-Fi is not connected. On Wi-Fi the flag is just stored and the running stream
     * is left alone.
     */
    public CompoundButton.OnCheckedChangeListener hqAudioListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    AnalyticsTracker.getInstance().logEvent(
                            "settings", "hq audio", isChecked ? "on" : "off", 0L);
                    ListenMainApplication app = MainScreenController.this.application;


                    StreamingServiceBinder streamingBinder = app.streamingBinder;

                    app.settings.putBoolean("hqOnMobileData", isChecked);
                    app.settings.commit();

                    if (app.isStreamingPlaying()) {
                        if (!NetworkUtils.isWifiConnected(app)) {

                            // The player is stopped before playStream so that the restarted stream
                            // uses the quality that StationManager.isHq() reports once the new
                            // setting has been committed.
                            app.stopPlayer();

                            boolean hq = StationManager.getInstance().isHq();

                            AppLog.debug("HQ/LQ: HQ: " + hq);

                            // Assumes currentStation is set whenever isStreamingPlaying() is true.
                            // The station's name, description and both stream URLs are passed, and
                            // the hq flag decides between the two URLs.
                            app.playStream(app.currentStation.getName(), app.currentStation.getDescription(),
                                    app.currentStation.getHqUrl(),
                                    app.currentStation.getLqUrl(), hq);
                            // Reports the restarted stream as a new stream start, since the player
                            // was stopped and started again.
                            app.sendStreamStart();
                        }
                    }
                }
            }
            ;

    /**
     * Starts car mode with request code 1238 from this fragment, so the result comes back to the
     * fragment rather than to the host activity.
     */
    public View.OnClickListener carModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.debug("onCarModeClickListener()");
            AnalyticsTracker.getInstance().logEvent(
                    "settings", "car mode", null, 0L);
            Intent i = new Intent(getActivity(), CarModeActivity.class);
            startActivityForResult(i, 1238);
        }
    };

    /**
     * Unlike car mode, the sleep timer is started through the host activity with request code
     * 1235, so its result goes to the activity. The host must be a MainPlaybarActivity or the cast
     * throws.
     */
    public View.OnClickListener sleepTimerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.debug("onSleepTimerClickListener()");
            AnalyticsTracker.getInstance().logEvent(
                    "settings", "sleep timer", null, 0L);
            MainPlaybarActivity activity = (MainPlaybarActivity) getActivity();

            Intent i = new Intent(activity.activity, SleepActivity.class);
            activity.startActivityForResult(i, 1235);
        }
    };

    /**
     * Opens the support guide in an in-app WebPageFragment. The URL lookup starts from the "all"
     * config value and is replaced by a value keyed on the current stream URL when one exists. For
     * example, with both an "all" entry and a stream entry present, the stream entry wins.
     */
    public View.OnClickListener supportGuideListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.debug("onSupportGuideClickListener()");
            WebPageFragment helpPageFragment = new WebPageFragment();
            Bundle arguments = new Bundle();
            // The arguments bundle stays empty. The page is driven by the url and title fields set
            // on the fragment next.
            helpPageFragment.setArguments(arguments);
            String si = "supportGuideUrl";
            String supportUrl = application.globalConfigFeed.getConfigValue("all", si);
            if (application.globalConfigFeed.hasConfigValue(application.streamUrl, si)) {
                supportUrl = application.globalConfigFeed.getConfigValue(application.streamUrl, si);
            }
            helpPageFragment.url = supportUrl;
            helpPageFragment.title = application.getLocalizedString("settings_support_guide");
            showFragment(helpPageFragment, true);
        }
    };

    /**
     * Opens a mail chooser for premium support, with the feedback body from buildFeedbackBody. The
     * recipient comes from the "premiumEmail" config, first under "all" and then overridden by the
     * stream-specific value, with a built-in address used only when both lookups give null.
     */
    public View.OnClickListener premiumSupportListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.debug("onPremiumSupportClickListener()");
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, application.getLocalizedString("settings_premium_subscription"));
            String body = buildFeedbackBody(MainScreenController.this);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            intent.setType("message/rfc822");
            String email = null;
            String si = "premiumEmail";
            email = application.globalConfigFeed.getConfigValue("all", si);
            if (application.globalConfigFeed.hasConfigValue(application.streamUrl, si)) {
                email = application.globalConfigFeed.getConfigValue(application.streamUrl, si);
            }
            // If no app can handle the send intent, the ActivityNotFoundException is turned into a
            // short localized toast instead of a crash.
            try {
                if (email == null)
                    email = "subscriptions@mail.example";
                intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{email});
                startActivity(Intent.createChooser(intent, "Send Mail"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getActivity(),
                        application.getLocalizedString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Opens the login screen flagged as coming from settings. Request code 1234 is shared with the
     * login path in alexaLinkListener.
     */
    public View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.debug("onLoginClickListener()");
            Intent i = new Intent(getActivity(), LoginActivity.class);
            i.putExtra("fromSettings", true);
            startActivityForResult(i, 1234);
        }
    };
    /**
     * Asks for confirmation before logging out. The dialog reports back through onLogoutConfirmed
     * or onLogoutCancelled on this fragment.
     */
    public View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppLog.debug("onLogoutClickListener()");
            AlexaLinkFailureDialog logoutDialog = new AlexaLinkFailureDialog();

            String title = application.getLocalizedString("settings_logout_dialog_title");
            String mess = application.getLocalizedString("settings_logout_dialog_message");

            logoutDialog.title = title;

            logoutDialog.message = mess;
            logoutDialog.showCancel = true;
            logoutDialog.dialogId = 5;
            logoutDialog.show(getParentFragmentManager(), "LogoutCheckDialog");

            // show() only commits a fragment transaction, so the listener is in place before the
            // user can press a dialog button.
            logoutDialog.listener = MainScreenController.this;

        }
    };

    /**
     * Picks the account preferences URL from an app-specific config key first. Otherwise it falls
     * back to an "all" key whose name depends on the package name. The page opens only for a URL
     * starting with "http".
     */
    public View.OnClickListener accountPreferencesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String preferencesUrl = null;

            String appUrlString = "appPreferencesUrl";

            if (application.globalConfigFeed.hasConfigValue(ApiUrls.appCode, appUrlString)) {
                preferencesUrl = application.globalConfigFeed.getConfigValue(ApiUrls.appCode, appUrlString);
            } else {

                String si = "bauerPreferencesUrl";

                if (application.getPackageName().equals("com.android.abr")) {
                    si = "absolutePreferencesUrl";
                }

                preferencesUrl = application.globalConfigFeed.getConfigValue("all", si);

            }

            if (preferencesUrl != null) {
                if (!preferencesUrl.startsWith("http")) return;
            } else return;
            WebPageFragment webPageFragment = WebPageFragment.newInstance();
            webPageFragment.url = preferencesUrl;
            webPageFragment.title = application.getLocalizedString("settings_account_preferences");
            showFragment(webPageFragment, true);

        }
    };
    /**
     * Opens the terms page using the same "http" guard as updateAccountSection, which hides this
     * button when the check fails.
     */
    public View.OnClickListener accountTermsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String termsUrl = application.getTermsUrl();
            if (termsUrl != null) {
                if (!termsUrl.startsWith("http")) return;
            } else return;
            WebPageFragment webPageFragment = WebPageFragment.newInstance();
            webPageFragment.url = termsUrl;
            webPageFragment.title = application.getLocalizedString("settings_account_terms");
            showFragment(webPageFragment, true);

        }
    };
    /**
     * Starts the account-link flow. A user who is already logged in goes straight to the link
     * intent from AlexaAccountLinker. Otherwise the login screen opens with an extra reason text,
     * under the same request code 1234 as the plain login button.
     */
    public View.OnClickListener alexaLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // status 0 means the account is already linked
            if (AlexaAccountLinker.getInstance().linkingState == 0)
                return;
            AnalyticsTracker.getInstance().logEvent("alexa", "alexa_linked_settings", null, 0L);
            if (application.isUserLoggedIn()) {
                Intent intent = AlexaAccountLinker.getInstance().buildLinkIntent(getContext());
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                loginIntent.putExtra("fromSettings", true);
                loginIntent.putExtra("alexaReasonText", application.getLocalizedString("alexa_user_login_reason_message"));
                startActivityForResult(loginIntent, 1234);
            }
        }
    };

    /**
     * Opens the privacy page under the same "http" guard that updateAccountSection uses to decide
     * whether this button is visible.
     */
    public View.OnClickListener accountPrivacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String privacyUrl = application.getPrivacyUrl();
            if (privacyUrl != null) {
                if (!privacyUrl.startsWith("http")) return;
            } else return;
            WebPageFragment webPageFragment = WebPageFragment.newInstance();
            webPageFragment.url = privacyUrl;
            webPageFragment.title = application.getLocalizedString("settings_account_privacy");
            showFragment(webPageFragment, true);
        }
    };

    /**
     * Opens the opt-out page reported by the Nielsen SDK instance held by NielsenTracker. This
     * listener is attached only when isNielsenEnabled() was true in onCreateView.
     */
    public View.OnClickListener nielsenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ListenMainApplication app = MainScreenController.this.application;
            AppSdk sdk = NielsenTracker.getInstance(app).sdk;
            String nielsenOptoutURL;
            // A null SDK gives a null URL, and a tap then does nothing. A present SDK that has no
            // opt-out page gives "", which also ends at the "http" check below and opens nothing.
            if (sdk == null) {
                nielsenOptoutURL = null;
            } else {
                nielsenOptoutURL = sdk.userOptOutURLString();
            }

            if (nielsenOptoutURL != null) {
                if (!nielsenOptoutURL.startsWith("http")) return;
            } else return;
            WebPageFragment webPageFragment = WebPageFragment.newInstance();
            webPageFragment.url = nielsenOptoutURL;
            webPageFragment.title = application.getLocalizedString("settings_general_nielsen");
            showFragment(webPageFragment, true);
        }
    };

    /**
     * Store opening is left entirely to the application's openStoreListing, given the host
     * activity.
     */
    public View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            application.openStoreListing(getActivity());
        }
    };

    /**
     * Builds a feedback mail whose subject template has "#PLATFORM#" and "#APP_NAME#" filled in.
     * The recipient defaults to a built-in address and is replaced by the current station's
     * "feedbackEmail" attribute when that attribute exists.
     */
    public View.OnClickListener feedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            String subject = application.getLocalizedString("feedback_email_subject");
            // For example, the template "#APP_NAME# feedback (#PLATFORM#)" becomes "<app name>
            // feedback (Android)", with the app name taken from the app_name string resource.
            subject = subject.replace("#PLATFORM#", "Android");
            subject = subject.replace("#APP_NAME#", getString(R.string.app_name));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            String body = buildFeedbackBody(MainScreenController.this);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            intent.setType("message/rfc822");
            String email = "feedback@mail.example";

            // With no current station the default recipient is kept. With a station that lacks the
            // attribute, getAttribute returns null and the default is kept as well.
            if (application.currentStation != null) {
                String stationEmail = application.currentStation.getAttribute("feedbackEmail");
                if (stationEmail != null) {
                    email = stationEmail;
                }
            }
            try {
                intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{email});
                startActivity(Intent.createChooser(intent, "Send Mail"));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getActivity(),
                        application.getLocalizedString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Fills the localized feedback template for the mail intents of this fragment and of
     * MailtoSpan. '~' is turned into a newline and each "#…#" placeholder is replaced with device,
     * app, network and listener details. For example, "Device: #DEVICE#~OS: #OS_VERSION#" becomes
     * "Device: <maker> <model>\nOS: <release> (<sdk level>)".
     */
    public static String buildFeedbackBody(MainScreenController fragment) {

        String body = fragment.application.getLocalizedString("feedback_email_message");
        // This conversion must run first, because the fallback on a failed version lookup looks
        // for "#APP_VERSION#" followed by a real newline.
        body = body.replace('~', '\n');

        try {
            PackageInfo pInfo = fragment.application.getPackageManager().getPackageInfo(fragment.application.getPackageName(), 0);
            body = body.replace("#APP_VERSION#", pInfo.versionName);
        } catch (Exception ex) {
            // When the package lookup fails, the placeholder and its line break are removed so no
            // empty line is left. A placeholder that is not followed by '~' in the template stays
            // in the text unchanged.
            body = body.replace("#APP_VERSION#\n", "");
        }

        body = body.replace("#DEVICE#", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        // The OS line combines the release name with the numeric SDK level, such as "<release>
        // (34)".
        body = body.replace("#OS_VERSION#", android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")");
        // first non-loopback address
        String ip = null;
        try {
            // Walks the interfaces and their addresses in enumeration order and keeps the first
            // address that is not a loopback, which may be IPv4 or IPv6. The labelled break leaves
            // both loops as soon as one is found.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            search:
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // The address is turned into text by passing its hashCode() to
                        // Formatter.formatIpAddress.
                        ip = Formatter.formatIpAddress(addr.hashCode());
                        break search;
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // A SocketException, or no non-loopback address at all, leaves ip null, and the
        // placeholder is then replaced with an empty string.
        body = body.replace("#IP_ADDRESS#", ip != null ? ip : "");
        body = body.replace("#LAST_STREAM#", OblenoManager.getInstance().getCurrentStreamUrl());
        String networkType = NetworkUtils.isWifiConnected(fragment.application) ? "WiFi" : "Mobile";
        body = body.replace("#NETWORK#", networkType);
        // The listener id is the stored "userIdv9" when present and otherwise the device id. After
        // a logout, which removes "userIdv9", the body falls back to the device id.
        boolean hasUserId = fragment.application.settings.contains("userIdv9");
        ListenMainApplication app = fragment.application;
        String listenerId = hasUserId ? app.settings.getString("userIdv9") : String.valueOf(app.deviceId);
        body = body.replace("#LISTENER_ID#", listenerId);

        return body;
    }

    /**
     * Expects the clicked row view to carry its StationItem as its tag. It logs the station id as
     * the analytics label and asks the host MainPlaybarActivity to open region selection for that
     * station.
     */
    public View.OnClickListener stationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StationItem station = null;
            AppLog.debug("onStationButtonListener()");
            station = (StationItem) v.getTag();
            AppLog.debug("station: " + station.toString());

            AnalyticsTracker.getInstance().logEvent(
                    "settings", "region selection", station.getId(), 0L);
            MainPlaybarActivity activity = (MainPlaybarActivity) getActivity();
            activity.openRegionSelection(station, true);

        }
    };
    /**
     * Attached to the privacy preferences button by updateAccountSection only while
     * SourcepointManager reports itself enabled.
     */
    public PrivacyPreferencesClickListener privacyPreferencesListener = new PrivacyPreferencesClickListener();

    /**
     * Stores the staging flag and only warns with a toast, because the setting takes effect after
     * a cold restart. The switch is reachable only when the development section is shown, which
     * requires a "stagingApiSslUrl" config value for the app code.
     */
    public CompoundButton.OnCheckedChangeListener stagingListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        application.settings.putBoolean("staging", true);
                    } else {
                        application.settings.putBoolean("staging", false);
                    }
                    application.settings.commit();
                    Toast.makeText(getContext(), "The app needs a cold restart to update the API...", Toast.LENGTH_LONG).show();
                }
            }
            ;

    /**
     * Logs the promo tap with a value of 1 and opens the premium page at index 0.
     */
    public View.OnClickListener premiumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.debug("onPremiumListener()");
            AnalyticsTracker.getInstance().logEvent("premium_source", "settings promo", null, 1L);
            showPremiumPageFromIndex(0);
        }
    };
    /**
     * Opens the store's subscription page. The "all" config URL has "#SKU#" replaced by the
     * premium SKU and "#PACKAGE#" replaced by this app's package name. When no app can view the
     * URL, the ActivityNotFoundException is swallowed and nothing happens.
     */
    public View.OnClickListener premiumSubscriptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLog.debug("onPremiumSubscriptionListener()");
            try {
                String s = "premiumSubscriptionUrl";
                String subscriptionUrl = application.globalConfigFeed.getConfigValue("all", s);
                subscriptionUrl = subscriptionUrl.replace("#SKU#", RevenueCatManager.getInstance().getPremiumSku());
                subscriptionUrl = subscriptionUrl.replace("#PACKAGE#", application.getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl));
                startActivity(i);
            } catch (android.content.ActivityNotFoundException ex) {
            }
        }
    };

    /**
     * Inflates the settings layout, localizes each static label and attaches the listeners. All
     * setup runs inside one try, so the first failing step skips the rest silently while the view
     * is still returned and current is still set. Each switch gets its saved state before its
     * listener, so restoring state does not trigger the listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        try {

            TextView header = (TextView) fragmentView.findViewById(R.id.txtHeader);
            header.setText(application.getLocalizedString("settings_settings_title"));


            TextView txtDeviceOptionsTitle = (TextView) fragmentView.findViewById(R.id.txtDeviceOptionsTitle);
            txtDeviceOptionsTitle.setText(application.getLocalizedString("settings_device_options_title"));

            Button btnCarMode = (Button) fragmentView.findViewById(R.id.btnCarMode);
            btnCarMode.setText(application.getLocalizedString("settings_car_mode"));
            btnCarMode.setOnClickListener(carModeListener);

            Button btnSleepTimer = (Button) fragmentView.findViewById(R.id.btnSleepTimer);
            btnSleepTimer.setText(application.getLocalizedString("settings_sleep_timer"));
            btnSleepTimer.setOnClickListener(sleepTimerListener);


            TextView txtAudioTitle = (TextView) fragmentView.findViewById(R.id.txtAudioTitle);
            txtAudioTitle.setText(application.getLocalizedString("settings_audio_title"));

            SwitchCompat swiAutoplay = (SwitchCompat) fragmentView.findViewById(
                    R.id.swiAutoplay);
            swiAutoplay.setText(application.getLocalizedString("settings_audio_auto_play"));

            MainApplication app = this.application;
            app.settings.getInt("autoplay");

            // Only a stored value of 2 shows autoplay as off, which matches what autoPlayListener
            // writes for the off position.
            swiAutoplay.setChecked(app.settings.getInt("autoplay") != 2);
            swiAutoplay.setOnCheckedChangeListener(autoPlayListener);


            SwitchCompat swiHqOnMobile =
                    (SwitchCompat) fragmentView.findViewById(R.id.swiHqOnMobileData);
            swiHqOnMobile.setText(application.getLocalizedString("settings_audio_hq_on_mobile"));
            // The listener is attached after setChecked, so restoring the saved state does not log
            // an event or restart a playing stream.
            swiHqOnMobile.setChecked(application.settings.getBoolean("hqOnMobileData"));
            swiHqOnMobile.setOnCheckedChangeListener(hqAudioListener);

            // Hides the HQ switch for logged-out users based on initFeed. updateAccountSection
            // sets this visibility again on each resume using application.isUserLoggedIn().
            if (!application.initFeed.isUserLoggedIn()) {
                swiHqOnMobile.setVisibility(View.GONE);
            } else {
                swiHqOnMobile.setVisibility(View.VISIBLE);
            }

            TextView txtRegionTitle = (TextView) fragmentView.findViewById(R.id.txtRegionTitle);
            txtRegionTitle.setText(application.getLocalizedString("settings_region_title"));

            TextView txtRegionInfo = (TextView) fragmentView.findViewById(R.id.txtRegionInfo);
            txtRegionInfo.setText(application.getLocalizedString("settings_region_info"));

            Button btnPremiumSupport = (Button) fragmentView.findViewById(R.id.btnPremiumSupport);
            btnPremiumSupport.setText(application.getLocalizedString("settings_premium_support"));
            btnPremiumSupport.setOnClickListener(premiumSupportListener);

            Button btnSupportGuide = (Button) fragmentView.findViewById(R.id.btnSupportGuide);
            btnSupportGuide.setText(application.getLocalizedString("settings_support_guide"));
            btnSupportGuide.setOnClickListener(supportGuideListener);

            Button btnGeneralRate = (Button) fragmentView.findViewById(R.id.btnGeneralRate);
            btnGeneralRate.setText(application.getLocalizedString("settings_general_rate"));
            btnGeneralRate.setOnClickListener(rateListener);

            Button btnGeneralFeedback = (Button) fragmentView.findViewById(R.id.btnGeneralFeedback);
            btnGeneralFeedback.setText(application.getLocalizedString("settings_general_feedback"));
            btnGeneralFeedback.setOnClickListener(feedbackListener);

            Button btnNielsen = (Button) fragmentView.findViewById(R.id.btnGeneralNielsen);
            // When Nielsen is disabled the button is hidden and never gets a listener.
            if (application.isNielsenEnabled()) {
                btnNielsen.setText(application.getLocalizedString("settings_general_nielsen"));
                btnNielsen.setOnClickListener(nielsenListener);
            } else {
                btnNielsen.setVisibility(View.GONE);
            }

            TextView txtGeneralVersion = (TextView) fragmentView.findViewById(R.id.txtGeneralVersion);
            txtGeneralVersion.setText(application.getLocalizedString("settings_general_version"));

            TextView txtGeneralVersionNo = (TextView) fragmentView.findViewById(R.id.txtGeneralVersionNo);
            // The version label is the version name with a "v" prefix.
            txtGeneralVersionNo.setText("v" + NetworkUtils.getVersionName(getContext(), this.getClass()));

            SwitchCompat swiStagingApi =
                    (SwitchCompat) fragmentView.findViewById(R.id.swiStagingApi);
            // Restored before the listener is attached, so opening the screen does not show the
            // restart toast.
            swiStagingApi.setChecked(application.settings.getBoolean("staging"));
            swiStagingApi.setOnCheckedChangeListener(stagingListener);
            // The whole development section depends on the staging URL being configured for the
            // app code. Without it the staging switch cannot be reached.
            if (!application.globalConfigFeed.hasConfigValue(ApiUrls.appCode, "stagingApiSslUrl")) {
                fragmentView.findViewById(R.id.lytDevelopment).setVisibility(View.GONE);
            } else {
                fragmentView.findViewById(R.id.lytDevelopment).setVisibility(View.VISIBLE);
            }

            TextView txtDeviceInfo = (TextView) fragmentView.findViewById(R.id.txtDeviceInfo);

            txtDeviceInfo.setText(getDeviceInfo());

            // Registers this instance as the linker's listener. Each newly created settings view
            // replaces the previous registration.
            AlexaAccountLinker.getInstance().listener = MainScreenController.this;
            updateAlexaLinkButton();
        } catch (Exception ex) {
        }

        // Set after the try block, so other code can reach this fragment even when part of the
        // setup failed.
        current = this;


        return fragmentView;
    }

    /**
     * Colors the three switches. The thumb uses the primary color when checked and grey otherwise,
     * and the track uses a brighter primary color blended by MULTIPLY. All tints are applied only
     * on API 24 and above. On older versions the lists are built but nothing is changed.
     */
    public void tintSwitches() {
        AppLog.debug("tint()");

        SwitchCompat swiAutoplay = (SwitchCompat) fragmentView.findViewById(R.id.swiAutoplay);
        SwitchCompat swiHqOnMobileData = (SwitchCompat) fragmentView.findViewById(R.id.swiHqOnMobileData);

        SwitchCompat swiStagingApi = (SwitchCompat) fragmentView.findViewById(R.id.swiStagingApi);

        // ColorStateList picks the first state set that matches, and the empty set matches every
        // state, so the checked entry has to come first.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int colorPrimary = application.getPrimaryColor();

        int[] colors = new int[]{
                colorPrimary,
                application.getResources().getColor(R.color.grey_555)
        };

        ColorStateList tintList = new ColorStateList(states, colors);

        if (Build.VERSION.SDK_INT >= 24) {

            int[][] states2 = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };

            // primary colour with its HSV value raised by 20%
            float[] hsv = new float[3];
            Color.colorToHSV(application.getPrimaryColor(), hsv);
            // Brightens the primary color. For example, an HSV value of 0.5 becomes 0.6, while hue
            // and saturation stay the same.
            hsv[2] *= 1.2f;

            int[] colors2 = new int[]{
                    Color.HSVToColor(hsv),
                    application.getResources().getColor(R.color.grey_ccc)
            };

            ColorStateList tintList2 = new ColorStateList(states2, colors2);

            swiAutoplay.setThumbTintList(tintList);
            swiHqOnMobileData.setThumbTintList(tintList);
            swiStagingApi.setThumbTintList(tintList);

            swiAutoplay.setTrackTintList(tintList2);
            // MULTIPLY combines the tint with the track drawable's own colors instead of replacing
            // them.
            swiAutoplay.setTrackTintMode(PorterDuff.Mode.MULTIPLY);

            swiHqOnMobileData.setTrackTintList(tintList2);
            swiHqOnMobileData.setTrackTintMode(PorterDuff.Mode.MULTIPLY);

            swiStagingApi.setTrackTintList(tintList2);
            swiStagingApi.setTrackTintMode(PorterDuff.Mode.MULTIPLY);
        }


    }

    /**
     * Only delegates. The static reference is cleared with the view in onDestroyView instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clearing current here means code using the static field sees null once the settings view
        // is gone, even if the fragment instance still exists.
        super.onDestroyView();
        current = null;
    }

    /**
     * Draws one of three states of the premium block. With premium disabled, the whole block is
     * hidden. For a premium user, the support button is shown, the promo is hidden, and either the
     * subscription button or an explanatory text is shown. For everyone else, the promo with two
     * localized lines is shown and both subscription views are hidden.
     */
    public void updatePremiumSection() {

        if (application != null) {

            FrameLayout lytPremium = (FrameLayout) fragmentView.findViewById(R.id.lytPremium);

            application.isPremiumEnabled();
            application.isPremiumUser();
            application.isUserLoggedIn();

            if (application.isPremiumEnabled()) {

                lytPremium.setVisibility(View.VISIBLE);

                RelativeLayout btnPremium = (RelativeLayout) lytPremium.findViewById(R.id.btnPremium);

                Button btnPremiumSubscription = (Button) lytPremium.findViewById(R.id.btnPremiumSubscription);
                Button btnPremiumSupport = (Button) fragmentView.findViewById(R.id.btnPremiumSupport);
                TextView txtPremiumSubscriptionOther = (TextView) lytPremium.findViewById(R.id.txtPremiumSubscriptionOther);

                if (application.isPremiumUser()) {
                    btnPremiumSupport.setVisibility(View.VISIBLE);

                    btnPremium.setVisibility(View.GONE);

                    PremiumStatusItem p = application.initFeed.getUserPremiumStatus();
                    // && binds tighter than ||, so this reads as (status paid through "android")
                    // or isPlayStorePurchase(). A null status still reaches the purchase check,
                    // and either condition alone shows the subscription button.
                    if (p != null && p.paymentSource != null && p.paymentSource.equals("android") || RevenueCatManager.getInstance().isPlayStorePurchase()) {
                        btnPremiumSubscription.setVisibility(View.VISIBLE);
                        btnPremiumSubscription.setText(application.getLocalizedString("settings_premium_subscription"));
                        btnPremiumSubscription.setOnClickListener(premiumSubscriptionListener);

                        txtPremiumSubscriptionOther.setVisibility(View.GONE);

                    } else {
                        btnPremiumSubscription.setVisibility(View.GONE);
                        txtPremiumSubscriptionOther.setVisibility(View.VISIBLE);
                        // Html.fromHtml turns the localized HTML into text whose links are
                        // URLSpans. The movement method makes spans in the text view respond to
                        // taps.
                        txtPremiumSubscriptionOther.setText(Html.fromHtml(application.getLocalizedString("settings_premium_subscription_other")));
                        txtPremiumSubscriptionOther.setMovementMethod(LinkMovementMethod.getInstance());


                        // re-wrap each link in a span that opens the mail chooser for mailto: links
                        CharSequence text = txtPremiumSubscriptionOther.getText();

                        // Rebuilds the text so that each link range carries a MailtoSpan instead
                        // of its URLSpan. clearSpans removes every span, including any bold or
                        // other formatting from the HTML, and only the link ranges get a span
                        // back.
                        if (text instanceof Spannable) {
                            int end = text.length();
                            // Link positions are read from the original spannable, because the
                            // copy loses them once its spans are cleared.
                            Spannable sp = (Spannable) txtPremiumSubscriptionOther.getText();
                            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                            SpannableStringBuilder style = new SpannableStringBuilder(text);
                            style.clearSpans();
                            for (URLSpan urlSpan : urls) {
                                MailtoSpan myURLSpan = new MailtoSpan(urlSpan.getURL());
                                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan),  sp.getSpanEnd(urlSpan),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // Since MailtoSpan acts only on "mailto:" URLs, any other link in this
                            // text does nothing when tapped.
                            txtPremiumSubscriptionOther.setText(style);
                        }
                    }
                } else {
                    btnPremiumSupport.setVisibility(View.GONE);

                    btnPremium.setVisibility(View.VISIBLE);

                    TextView txtPremiumLine1 = (TextView) btnPremium.findViewById(R.id.txtPremiumLine1);
                    TextView txtPremiumLine2 = (TextView) btnPremium.findViewById(R.id.txtPremiumLine2);

                    txtPremiumLine1.setText(application.getLocalizedString("settings_premium_info1"));
                    txtPremiumLine2.setText(application.getLocalizedString("settings_premium_info2"));

                    btnPremium.setOnClickListener(premiumListener);

                    btnPremiumSubscription.setVisibility(View.GONE);
                    txtPremiumSubscriptionOther.setVisibility(View.GONE);
                }

            } else {
                lytPremium.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Sets visibility and listeners for the account and privacy buttons. The account title is
     * hidden only when app login is disabled and neither the privacy nor the terms URL passes the
     * "http" check. Login, logout, preferences and the HQ switch depend on isAppLoginEnabled() and
     * isUserLoggedIn().
     */
    public void updateAccountSection() {

        if (application != null) {
            // The same "http" prefix test that the terms and privacy listeners apply, so a button
            // is shown only if its tap would open a page.
            boolean showTermsButton = application.getTermsUrl() != null && application.getTermsUrl().startsWith("http");
            boolean showPrivacyButton = application.getPrivacyUrl() != null && application.getPrivacyUrl().startsWith("http");

            TextView txtSettingsTitle = (TextView) fragmentView.findViewById(R.id.txtAccountTitle);
            if (!application.isAppLoginEnabled() && !showPrivacyButton && !showTermsButton) {
                txtSettingsTitle.setVisibility(View.GONE);
            } else {
                txtSettingsTitle.setText(application.getLocalizedString("settings_account"));
                txtSettingsTitle.setVisibility(View.VISIBLE);
            }

            Button btnAccountLogin = (Button) fragmentView.findViewById(R.id.btnAccountLogin);
            Button btnAccountLogout = (Button) fragmentView.findViewById(R.id.btnAccountLogout);
            Button btnAccountPreferences = (Button) fragmentView.findViewById(R.id.btnAccountPreferences);
            Button btnAccountPrivacy = (Button) fragmentView.findViewById(R.id.btnAccountPrivacy);
            Button btnAccountTerms = (Button) fragmentView.findViewById(R.id.btnAccountTerms);
            Button btnAccountPrivacyPreferences = (Button) fragmentView.findViewById(R.id.btnAccountPrivacyPreferences);
            AimSwitch swiHqOnMobileData = (AimSwitch) fragmentView.findViewById(R.id.swiHqOnMobileData);

            // A logged-in user keeps logout and preferences even when app login is disabled. For
            // example, isAppLoginEnabled false with isUserLoggedIn true still shows logout,
            // preferences and the HQ switch.
            if (application.isAppLoginEnabled() || application.isUserLoggedIn()) {
                btnAccountLogin.setText(application.getLocalizedString("settings_account_login"));
                btnAccountLogin.setOnClickListener(loginListener);
                btnAccountLogout.setText(application.getLocalizedString("settings_account_logout"));
                btnAccountLogout.setOnClickListener(logoutListener);
                btnAccountPreferences.setText(application.getLocalizedString("settings_account_preferences"));
                btnAccountPreferences.setOnClickListener(accountPreferencesListener);
                if (application.isUserLoggedIn()) {
                    btnAccountLogin.setVisibility(View.GONE);
                    btnAccountLogout.setVisibility(View.VISIBLE);

                    btnAccountPreferences.setVisibility(View.VISIBLE);
                    swiHqOnMobileData.setVisibility(View.VISIBLE);
                } else {
                    btnAccountLogin.setVisibility(View.VISIBLE);
                    btnAccountLogout.setVisibility(View.GONE);
                    btnAccountPreferences.setVisibility(View.GONE);
                    swiHqOnMobileData.setVisibility(View.GONE);
                }
            } else {
                btnAccountLogin.setVisibility(View.GONE);
                btnAccountLogout.setVisibility(View.GONE);
                btnAccountPreferences.setVisibility(View.GONE);
                swiHqOnMobileData.setVisibility(View.GONE);
            }

            // The privacy title always gets its text, whether or not any privacy button below is
            // shown.
            TextView txtPrivacyTitle = (TextView) fragmentView.findViewById(R.id.txtPrivacyTitle);
            txtPrivacyTitle.setText(application.getLocalizedString("settings_privacy"));

            if (showPrivacyButton) {
                btnAccountPrivacy.setText(application.getLocalizedString("settings_account_privacy"));
                btnAccountPrivacy.setOnClickListener(accountPrivacyListener);
                btnAccountPrivacy.setVisibility(View.VISIBLE);
            } else {
                btnAccountPrivacy.setVisibility(View.GONE);
            }

            if (showTermsButton) {
                btnAccountTerms.setText(application.getLocalizedString("settings_account_terms"));
                btnAccountTerms.setOnClickListener(accountTermsListener);
                btnAccountTerms.setVisibility(View.VISIBLE);
            } else {
                btnAccountTerms.setVisibility(View.GONE);
            }

            // The privacy preferences button follows SourcepointManager's enabled state on every
            // refresh.
            if (SourcepointManager.getInstance().isEnabled()) {
                btnAccountPrivacyPreferences.setText(application.getLocalizedString("settings_account_privacy_preferences"));
                btnAccountPrivacyPreferences.setVisibility(View.VISIBLE);
                btnAccountPrivacyPreferences.setOnClickListener(privacyPreferencesListener);
            } else {
                btnAccountPrivacyPreferences.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Lists the regions stored in locationSettings as stations. Each preference key is looked up
     * with getRootStationForSplit, keys without a station are skipped, and the region section
     * becomes visible when the preference map is non-empty. Region taps go to
     * stationClickListener.
     */
    public void populateRegionList() {
        // This local list shadows the stationList field, and the field is reached through
        // this.stationList below.
        ArrayList<StationItem> stationList = new ArrayList<StationItem>();

        PreferenceStore store = application.locationSettings;

        Map<String, ?> map;
        if (store.prefs == null) {
            map = null;
        } else
            map = store.prefs.getAll();

        // With no stored regions, or an unopened store, the region section is hidden.
        if (map != null && !map.isEmpty()) {
            Iterator<? extends Map.Entry<String, ?>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ?> pair = it.next();
                // Each stored value is cast to String for the log, so a non-String value throws
                // and, when called from onResume, stops the remaining refresh steps.
                AppLog.debug(new StringBuilder("LOC regionStationCode: ").append(pair.getKey()).append(", "),
                        (String) pair.getValue());
                StationItem station = application.initFeed.getRootStationForSplit(pair.getKey());
                if (station != null) stationList.add(station);
                it.remove(); // avoids a ConcurrentModificationException
            }
            // The section is shown whenever the map had entries, even if no key matched a station
            // and the list is empty.
            fragmentView.findViewById(R.id.lytRegion).setVisibility(View.VISIBLE);

            this.stationList = (RecyclerView) fragmentView
                    .findViewById(R.id.recItems);

            // A fresh adapter on each call keeps the list in step with the preferences read just
            // now.
            stationAdapter = new StationAdapter(stationList);
            stationAdapter.clickListener = stationClickListener;
            // 1 is LinearLayoutManager.VERTICAL, the same orientation that setOrientation sets on
            // the next line.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.stationList.setHasFixedSize(true);
            this.stationList.setLayoutManager(layoutManager);
            this.stationList.setAdapter(stationAdapter);


        } else {
            fragmentView.findViewById(R.id.lytRegion).setVisibility(View.GONE);
        }


    }

    /**
     * Refreshes the dynamic sections each time the fragment becomes visible. The screen is first
     * drawn from the current premium state, and the premium status feed, given this fragment,
     * brings a later redraw through update(). Any exception ends the remaining steps silently.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The visibility hint is checked before any work. When it is false, none of the sections are refreshed on
        // this call.
        if (!getUserVisibleHint()) return;
        try {
            tintSwitches();
            if (application != null) {
                if (application.initFeed != null)
                    application.initFeed.startPremiumStatusFeed(this);
            }
            updatePremiumSection();

            updateAccountSection();
            populateRegionList();
            updateAlexaLinkButton();
        } catch (Exception ex) {

        }


    }

    /**
     * Runs through the button's message queue so the work happens on the UI thread after the
     * pending view work. The link button is shown only when the stream's
     * "alexaAccountLinkingEnabled" config value is exactly "true". A linked account shows the
     * check image and a disabled button, and any other state shows an enabled link button.
     */
    public void updateAlexaLinkButton() {
        final Button b = (Button) fragmentView.findViewById(R.id.btnAmazonAccountLink);

        b.post(new Runnable() {
            @Override
            public void run() {
                final ImageView alexaSwitch = (ImageView) fragmentView.findViewById(R.id.imgAmazonLinked);
                // A missing value and any text other than exactly "true", such as "TRUE" or "yes",
                // hide the button. The linked image is left as it was in that case.
                if (application.globalConfigFeed.getConfigValue(application.streamUrl,
                        "alexaAccountLinkingEnabled") != null &&
                        application.globalConfigFeed.getConfigValue(application.streamUrl,
                                "alexaAccountLinkingEnabled")
                                .equals("true")) {
                    b.setOnClickListener(alexaLinkListener);

                    // status 0 means the account is already linked
                    if (AlexaAccountLinker.getInstance().linkingState == 0) {
                        alexaSwitch.setVisibility(View.VISIBLE);
                        b.setText(application.getLocalizedString("settings_button_account_alexa_is_linked"));
                        // Disabling the button stops taps while linked, in addition to the early
                        // return in alexaLinkListener.
                        fragmentView.findViewById(R.id.btnAmazonAccountLink).setEnabled(false);
                    } else {
                        alexaSwitch.setVisibility(View.INVISIBLE);
                        b.setText(application.getLocalizedString("settings_button_account_alexa_link"));
                        fragmentView.findViewById(R.id.btnAmazonAccountLink).setEnabled(true);
                    }
                } else {
                    b.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Removes the observer added through onResume, so a paused fragment gets no premium status
     * callbacks. A missing feed or any other failure is swallowed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (application != null) {
                InitFeed feed = application.initFeed;
                if (feed != null)
                    feed.premiumStatusFeed.deleteObserver(this);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Performs the confirmed logout. The link state is set to 1 and a loading dialog is kept on
     * the host MainActivity. The logout feed is pointed at the user's logout URL and the init feed
     * at a fresh init URL, each with the activity as observer. Then the stored user id, the
     * subscription, bookmark and listening feeds, the purchase session and the link token are
     * cleared, and the link button is reset.
     */
    @Override
    public void onLogoutConfirmed(AlexaLinkFailureDialog dialog) {
        AlexaAccountLinker.getInstance().linkingState = 1;

        // Requires the host to be a MainActivity. Any other host makes this cast throw.
        MainActivity activity = (MainActivity) getActivity();
        AppLog.debug("logout()");
        activity.activeDialog = new LoadingDialog();
        activity.activeDialog.loadingMessage = activity.app.getLocalizedString("settings_logging_out");
        activity.activeDialog.show(activity.getSupportFragmentManager(), "LoadingDialog");
        String userId = activity.app.getAccountUserId();
        AppLog.debug("Logout URL: " + ApiUrls.baseUrl + "logout/" + ApiUrls.appKey + "/" + ApiUrls.apiVersion + "/" + userId);
        // Built as baseUrl + "logout/" + appKey + "/" + apiVersion + "/" + userId. For example,
        // user id "u1" gives "<baseUrl>logout/<appKey>/<apiVersion>/u1".
        String logoutUrl = ApiUrls.baseUrl + "logout/" + ApiUrls.appKey + "/" +
                ApiUrls.apiVersion + "/" + userId;
        String initUrl = ApiUrls.getInitUrl(activity.application.location, "-1");
        // Stop any polls, add Observers, startFeed to start polling
        activity.app.logoutFeed.stopFeed();
        activity.app.logoutFeed.addObserver(activity.activity);
        // The same -1 interval is set on both feeds, and the feeds are started again right after
        // their URLs are set.
        activity.app.logoutFeed.setUpdateInterval(-1);
        activity.app.logoutFeed.setMaxLoadErrors(0);
        activity.app.logoutFeed.setUrl(logoutUrl);
        activity.app.logoutFeed.startFeed();
        activity.app.initFeed.stopFeed();
        activity.app.initFeed.addObserver(activity.activity);
        activity.app.initFeed.setUpdateInterval(-1);
        // The init feed is allowed one load error, while the logout feed is allowed none.
        activity.app.initFeed.setMaxLoadErrors(1);
        // Post data is cleared before the new init URL is set, so the fresh init request goes out
        // without previously posted data.
        activity.app.initFeed.clearPostData();
        activity.app.initFeed.setUrl(initUrl);
        activity.app.initFeed.startFeed();

        activity.app.settings.remove("userIdv9");
        activity.app.settings.commit();
        SubscriptionsManager.getInstance().stopSubscriptionsFeed();
        BookmarkManager.getInstance().stopSubscriptionsFeed();
        ListeningManager.getInstance().stopSubscriptionsFeed();

        RevenueCatManager.getInstance().logout();

        activity.application.settings.remove("alexa_refresh_token");
        // Puts the link button into the same unlinked look that updateAlexaLinkButton shows for
        // any state other than 0.
        fragmentView.findViewById(R.id.imgAmazonLinked).setVisibility(View.INVISIBLE);
        fragmentView.findViewById(R.id.btnAmazonAccountLink).setEnabled(true);
        ((Button) fragmentView.findViewById(R.id.btnAmazonAccountLink)).setText(application.getLocalizedString("settings_button_account_alexa_link"));

    }

    /**
     * Cancelling leaves every setting and feed untouched.
     */
    @Override
    public void onLogoutCancelled(AlexaLinkFailureDialog dialog) {
        // do nothing
    }

    /**
     * Handles only notifications from the premium status feed, and removes itself first so each
     * subscription made in onResume is handled once. The status item is read inside a try so a
     * failure is only printed. The section is then redrawn unless the fragment is detached.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable == application.initFeed.premiumStatusFeed) {
            application.initFeed.premiumStatusFeed.deleteObserver(this);
            try {
                PremiumStatusItem p = application.initFeed.premiumStatusFeed.getPremiumStatusItem();
                String s = p.toString();

            } catch (Exception ex) {
                String m = ex.getMessage();
                ex.printStackTrace();
            }
            // A detached fragment has no activity to run the redraw on, so the result is dropped.
            if (getActivity() == null) return;
            // runOnUiThread runs the redraw at once when already on the main thread and posts it
            // otherwise, so the views are touched on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePremiumSection();
                }
            });
        }
    }

    /**
     * Builds "Device:\n<maker> <model>\n" followed by the screen size in pixels and in dp. For
     * example, 1080x2400 px at density 2.625 gives "1080x2400px (411x914dp)", because the int
     * casts truncate 411.4 and 914.3. Any Error or Exception returns the fallback text.
     */
    public String getDeviceInfo() {
        try {
            StringBuilder sb = new StringBuilder();
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            sb.append("Device:\n")
                    .append(manufacturer).append(' ').append(model).append('\n');

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int widthPx = dm.widthPixels;
            int heightPx = dm.heightPixels;
            float density = dm.density;
            int widthDp = (int) (widthPx / density);
            int heightDp = (int) (heightPx / density);
            sb.append(widthPx).append("x").append(heightPx).append("px (")
                    .append(widthDp).append("x").append(heightDp).append("dp)");

            return sb.toString();
        } catch (Error | Exception e) {
        }
        return "Device: ???";
    }

    /**
     * Shows or hides the loading spinner and the linked image independently. An unlinked state
     * uses GONE here, while the other link code uses INVISIBLE. Without a view the call does
     * nothing.
     */
    public void showAmazonStatus(boolean loading, boolean isLinked) {
        if (fragmentView == null) return;
        if (loading) {
            fragmentView.findViewById(R.id.prgAmazonLoading).setVisibility(View.VISIBLE);
        } else {
            fragmentView.findViewById(R.id.prgAmazonLoading).setVisibility(View.GONE);
        }
        if (isLinked) {
            fragmentView.findViewById(R.id.imgAmazonLinked).setVisibility(View.VISIBLE);
        } else {
            fragmentView.findViewById(R.id.imgAmazonLinked).setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the settings page back to its top, as the settings tab does when it is selected again.
     */
    public void scrollToTop() {
        // Does nothing when the view has not been created or has been destroyed.
        if (fragmentView == null) return;
        ((androidx.core.widget.NestedScrollView) fragmentView.findViewById(R.id.scrSettings)).smoothScrollTo(0, 0);
    }

    /**
     * A clickable span that reacts only to "mailto:" URLs. It opens the same premium-support mail
     * that premiumSupportListener builds. The recipient comes from the "premiumEmail" config
     * rather than from the address in the link, and it reaches the fragment's application and
     * context as an inner class.
     */
    public class MailtoSpan extends ClickableSpan {

        public String url;

        public MailtoSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Any URL without the "mailto:" prefix ends the tap without action.
            if (this.url.startsWith("mailto:")) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, application.getLocalizedString("settings_premium_subscription"));
                String body = buildFeedbackBody(MainScreenController.this);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                intent.setType("message/rfc822");
                String email = null;
                String si = "premiumEmail";
                email = application.globalConfigFeed.getConfigValue("all", si);
                if (application.globalConfigFeed.hasConfigValue(application.streamUrl, si)) {
                    email = application.globalConfigFeed.getConfigValue(application.streamUrl, si);
                }
                try {
                    // As in premiumSupportListener, the built-in recipient is used only when
                    // neither config lookup gave an address.
                    if (email == null)
                        email = "subscriptions@mail.example";
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{email});
                    // A missing mail app produces a localized toast through the catch below
                    // instead of a crash.
                    startActivity(Intent.createChooser(intent, "Send Mail"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(),
                            application.getLocalizedString("no_email_app_text"), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
