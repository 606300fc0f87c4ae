/*
 * Subscriptions tab that shows one of three views: a login prompt, an empty state, or the list of
 * subscribed episodes. updateViewVisibility picks the view from the login state first, then from
 * whether SubscriptionsManager has subscriptions. The list comes from SubscriptionsPageManager
 * through a PageAdapter. It is rebuilt on the main thread whenever SubscriptionsManager calls
 * subscriptionsUpdated or the page manager notifies while resumed. The fragment sets the manager's
 * filter to the first subscribed show, starts the audibles feed on resume and on filter changes,
 * and stops it with the view. The play listener applies premium and expiry checks, then either
 * replays the current episode or starts a one-item playlist at a resume position.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PageAdapter;
import analytics2.AnalyticsTracker;
import app.launch.MainPlaybarActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.SubscriptionsManager;
import com.bratebex.listen.model.SubscriptionsPageManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class SubscriptionsFragment extends BaseFragment implements Observer, SubscriptionsManager.SubscriptionsListener {

    public ScrollView loginView;
    public ScrollView emptyView;
    public RecyclerView recyclerView;

    public PageAdapter subscriptionsAdapter;
    public SubscriptionsPageManager subscriptionsPageManager = new SubscriptionsPageManager();

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_subscriptions, container, false);
        emptyView = (ScrollView) fragmentView.findViewById(R.id.lytEmpty);
        // The #APP_NAME# placeholder is replaced with the app name, and the first occurrence of
        // the name is then coloured with the primary colour; for "Find shows in Radio" with name
        // "Radio", start is 14 and end is 19.
        String message = application.getLocalizedString("show_subscriptions_none").replace("#APP_NAME#", application.getString(R.string.app_name));
        SpannableString spannable = new SpannableString(message);
        // Any error while setting the span leaves the text uncoloured rather than failing view
        // creation.
        try {
            if (message.contains(application.getString(R.string.app_name))) {
                int start = message.indexOf(application.getString(R.string.app_name));
                int end = start + application.getString(R.string.app_name).length();
                spannable.setSpan(new ForegroundColorSpan(application.getPrimaryColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ex1) {
        }
        ((TextView) emptyView.findViewById(R.id.txtEmpty)).setText(spannable);
        emptyView.findViewById(R.id.lytButton).setOnClickListener(emptyClickListener);
        ((CardView) emptyView.findViewById(R.id.btnEmpty)).setCardBackgroundColor(application.getBrandColor());
        ((TextView) emptyView.findViewById(R.id.txtTitle)).setText(application.getLocalizedString("show_subscriptions_none_button"));
        emptyView.findViewById(R.id.lytButton).setOnClickListener(emptyClickListener);

        loginView = (ScrollView) fragmentView.findViewById(R.id.lytLogin);
        ((TextView) loginView.findViewById(R.id.txtLogin)).setText(application.getLocalizedString("show_subscriptions_login"));
        ((CardView) loginView.findViewById(R.id.btnLogin)).setCardBackgroundColor(application.getBrandColor());
        ((TextView) loginView.findViewById(R.id.txtTitle)).setText(application.getLocalizedString("show_subscriptions_login_button"));
        loginView.findViewById(R.id.lytButton).setOnClickListener(loginClickListener);

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recItems);

        // The items are computed before the adapter exists, so the first submitList already holds
        // the current page.
        subscriptionsPageManager.updateItems();
        subscriptionsAdapter = new PageAdapter();
        subscriptionsAdapter.submitList(subscriptionsPageManager.getItems());

        // Options opens an episode preview, play starts playback, and "all" opens the full
        // subscriptions page.
        subscriptionsAdapter.onOptionsClickListener = previewClickListener;
        subscriptionsAdapter.onPlayClickListener = playClickListener;
        subscriptionsAdapter.onAllClickListener = allSubscriptionsClickListener;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), Configuration.ORIENTATION_PORTRAIT, false);
        // RecyclerView.VERTICAL overrides the ORIENTATION_PORTRAIT constant passed as the
        // constructor's orientation argument.
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setHasFixedSize(false);// allows for changing contents
        recyclerView.setLayoutManager(layoutManager); // set the LayoutManager to this RecyclerView
        recyclerView.setAdapter(subscriptionsAdapter);

        SubscriptionsManager.getInstance().addListener(this);
        // The filter starts at the first subscribed show; whenever the manager reports a filter
        // change, subscriptionsFilterUpdated restarts the audibles feed.
        SubscriptionsManager.getInstance().setSubscriptionFilter(SubscriptionsManager.getInstance().getFirstSubscribedShow());

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The feed is stopped before the listener is removed; onResume starts it again.
        SubscriptionsManager.getInstance().stopAudiblesFeed();
        SubscriptionsManager.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Only the page-manager observer follows the pause/resume cycle; the SubscriptionsManager
        // listener stays registered until the view is destroyed.
        subscriptionsPageManager.deleteObserver(this);
    }

    @Override
    public void onResume() {

        super.onResume();

        subscriptionsPageManager.addObserver(this);
        // Each resume redraws the rows, starts the audibles feed and reapplies visibility, so
        // returning from LoginActivity switches away from the login prompt.
        subscriptionsAdapter.notifyDataSetChanged();
        SubscriptionsManager.getInstance().startAudiblesFeed();

        updateViewVisibility();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored; page-manager notifications take the
        // same path as manager callbacks.
        if (observable == subscriptionsPageManager) {
            subscriptionsUpdated();
        }
    }

    @Override
    public void subscriptionsUpdated() {

        // Posting to the RecyclerView's queue makes the rebuild run on the main thread, whichever
        // thread called this.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (application == null) return; // the page went (another tab) after this was posted
                // The page is recomputed before it is submitted, and visibility is re-evaluated
                // because the subscriptions may now be empty.
                subscriptionsPageManager.updateItems();
                subscriptionsAdapter.submitList(subscriptionsPageManager.getItems());

                updateViewVisibility();
            }
        });
    }

    @Override
    public void subscriptionsFilterUpdated() {
        SubscriptionsManager.getInstance().startAudiblesFeed();
    }

    public void updateViewVisibility() {

        // Login is checked first, so a logged-out user sees the login prompt even with
        // subscriptions. The list shows only when both checks pass, and exactly one of the three
        // views is visible afterwards.
        if (application.isUserLoggedIn() == false) {

            loginView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

        } else if (SubscriptionsManager.getInstance().hasSubscriptions() == false) {

            emptyView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loginView.setVisibility(View.GONE);
        }
    }

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseFragment baseFragment = SubscriptionsFragment.this;
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();
            AppLog.debug("AUD onPlayButtonListener()");
            AppLog.debug("AUD onDemandItem: " + onDemandItem.toString());

            // For a user who is not premium, a premium-only episode opens the premium page and
            // stops here.
            if (application.isPremiumUser() == false && onDemandItem.isPremiumOnly) {
                baseFragment.application.showsFeed.getShowItemByName(onDemandItem.show);
                baseFragment.showPremiumPageFromMenu();
                return;
            }

            // Expired episodes are ignored after the premium check.
            if (onDemandItem.isExpired()) return;

            // A playing live stream is stopped before any on-demand handling.
            if (application.isStreamingPlaying()) {
                application.stopPlayer();
            }

            if (application.isCurrentItem(onDemandItem) == false)
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // Tapping the episode that is already current and playing calls replay, and the play
            // event is logged only if isOnDemandPlaying2 is true afterwards. Any other tap
            // replaces playback with a single-item playlist.
            if (application.isCurrentItem(onDemandItem) && application.isOnDemandPlaying()) {

                application.replay();
                if (application.isOnDemandPlaying2()) {
                    AnalyticsTracker.getInstance().logEvent("queue", "play", onDemandItem.getAnalyticsId(), 0l);
                }

            } else {

                AnalyticsTracker.getInstance().logEvent("queue", "play", onDemandItem.getAnalyticsId(), 0l);
                application.stopPlayback();
                // The playlist is cleared, so it holds exactly this episode at index 0.
                application.onDemandPlaylist.clear();
                application.onDemandPlaylist.add(onDemandItem);

                application.playlistIndex = 0;
                baseFragment.showSideMenu();

                application.setOnDemandPlaylist(application.onDemandPlaylist, 0);

                // The resume point backs off 15000 from the saved position, but only if the saved
                // position is above 15000 and at least 15000 before the end. For example, 60000 of
                // 300000 gives 45000; 290000 of 300000 fails because 275000 + 15000 > 285000;
                // 15000 or less gives 0.
                int playbackPosition = 0;

                OnDemandInfo odInfo = application.findOnDemandInfo(onDemandItem.id);
                if (odInfo != null) {
                    int position = odInfo.position;
                    if (position > 15000) {
                        position -= 15000;
                        if (position + 15000 <= odInfo.duration - 15000) {
                            playbackPosition = position;
                        }
                    }
                }

                // Starts at 0 when there is no saved info or the checks fail.
                application.resumeAt(playbackPosition);
            }
        }
    };


    public View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The preview dialog is handed playClickListener for its button; the show item is
            // looked up by the episode's show name.
            AudibleOnDemandItem episodeItem = (AudibleOnDemandItem) v.getTag();

            EpisodePreviewFragment fragment = new EpisodePreviewFragment();
            fragment.episode = episodeItem;
            fragment.showItem = application.showsFeed.getShowItemByName(episodeItem.getShow());
            fragment.buttonClickListener = playClickListener;
            fragment.show(getParentFragmentManager(), "EpisodePreviewDialog");
        }
    };

    public View.OnClickListener allSubscriptionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubscriptionsAllFragment subscriptionsAllFragment = new SubscriptionsAllFragment();
            subscriptionsAllFragment.setArguments(new Bundle());
            showFragment(subscriptionsAllFragment, false);
        }
    };

    /**
     * The empty-state button jumps to main tab index 2.
     */
    public MainTabClickListener emptyClickListener = new MainTabClickListener();

    public View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            // Login is started for a result with request code 1234; onResume recomputes visibility
            // when the user comes back.
            startActivityForResult(intent, 1234, null);
        }
    };

    /**
     * Uses the static MainPlaybarActivity.currentInstance instead of a fragment's activity, so it
     * keeps no fragment reference. It does nothing when no instance is set, and the cast requires
     * that instance to be a MainActivity.
     */
    public static final class MainTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MainPlaybarActivity activity = MainPlaybarActivity.currentInstance;
            if (activity != null) ((MainActivity) activity).selectTab(2, true);
        }
    }
}
