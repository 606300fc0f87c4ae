/*
 * Tab navigation for the main screen, with index 0 for home, 1 for stations, 2 for podcasts, 3 for
 * later and any other index for settings. selectTab swaps in a fresh root fragment when the tab
 * changes, and records history, analytics and an accessibility announcement. On a repeat tap it
 * either pops back to the tab's root or, when already there, calls scrollTabToTop. initMenuViews
 * trims the menu built by the superclass when the shows feed is empty. The state shared across
 * calls is the inherited currentTab and tabHistory.
 */
package com.bratebex.listen.controller.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import analytics2.AnalyticsTracker;

import com.google.android.gms.internal.ads.AppLog;

import app.ui.BaseFragment;
import app.ui.HomeAggregatorFragment;
import app.ui.LaterFragment;
import app.ui.PodcastsFragment;
import app.ui.MainScreenController;
import app.ui.StationsFragment;

import uk.co.freeradio.R;

public class MainAggregatorActivity extends MainActivity {
    @Override
    public final void initMenuViews() {
        super.initMenuViews();

        // The shows tab is relabelled as podcasts, and its accessibility description is built from
        // a pair of localized keys.
        showsTab.setText(app.getLocalizedString("main_navbar_podcasts"));
        showsTab.setContentDescription(app.getLocalizedPair("access_podcasts_tab", "access_suffix_tab"));

        // check if there are any shows available
        if (!app.showsFeed.hasShows()) {
            // With no shows, the later and shows entries are hidden together and the weight sum
            // drops to 3.0, so the remaining visible items share the bar's width.
            navMenu.findViewById(R.id.lytMenuLater).setVisibility(View.GONE);
            navMenu.findViewById(R.id.lytMenuShows).setVisibility(View.GONE);
            navMenu.setWeightSum(3.0F);
        }
    }

    @Override
    public final void scrollTabToTop(final int tabIndex) {
        // Indexes 0 to 2 scroll through each fragment's static instance, which must already exist.
        // Index 3 only logs. Any other index scrolls the settings scroll view of the current
        // fragment.
        if (tabIndex == 0) {
            HomeAggregatorFragment fragment = HomeAggregatorFragment.instance2;
            AppLog.debug("SCR scrollToTop()");
            fragment.scrollToTop2(fragment.recyclerView);
        } else if (tabIndex == 1) {
            StationsFragment fragment = StationsFragment.instance;
            AppLog.debug("SCR scrollToTop()");
            fragment.scrollToTop2(fragment.recyclerView);
        } else if (tabIndex == 2) {
            PodcastsFragment fragment = PodcastsFragment.instance;
            AppLog.debug("SCR scrollToTop()");
            fragment.scrollToTop2(fragment.recyclerView);
        } else if (tabIndex == 3) {
            AppLog.debug("SCR scrollToTop()");
        } else {
            BaseFragment fragment = MainScreenController.current;
            AppLog.debug("SCR scrollToTop()");
            NestedScrollView scrollView = (NestedScrollView) fragment.fragmentView.findViewById(R.id.scrSettings);
            // Scrolling by the negative of the current offset returns the view to the origin: at
            // scrollY 600 the call is smoothScrollBy(0, -600).
            scrollView.smoothScrollBy(0 - scrollView.getScrollX(), 0 - scrollView.getScrollY());
        }
    }

    @Override
    public final void selectTab(int tabIndex, final boolean logHistory) {
        try {
            // A different tab replaces the root fragment; the same tab instead unwinds the back
            // stack or scrolls, in the else branch.
            if (currentTab != tabIndex) {

                // This is computed before currentTab changes: moving from tab 3 to tab 1 gives
                // true, and moving from 1 to 3 gives false. The value is passed on to
                // setFragmentRoot2.
                final boolean goingBackward = currentTab > tabIndex;

                // currentTab is updated before tint() and the fragment swap, so anything they read
                // from it sees the new index.
                currentTab = tabIndex;

                // log tab history
                if (logHistory) tabHistory.add(tabIndex);

                tint();

                // show selected tab
                if (tabIndex == 0) {
                    // Each branch builds a new fragment with an empty argument bundle rather than
                    // reusing one. It then logs a menu event and a screen path and announces the
                    // page for accessibility.
                    final HomeAggregatorFragment homeFragment = new HomeAggregatorFragment();
                    homeFragment.setArguments(new Bundle());
                    setFragmentRoot2(homeFragment, tabIndex, goingBackward);
                    // log event
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "home", 0L);
                    AnalyticsTracker.getInstance().trackScreen("/home/");
                    // provide verbose feedback
                    app.announceAccessibility(app.getLocalizedString("access_home_page"));
                } else if (tabIndex == 1) {
                    final StationsFragment stationsFragment = new StationsFragment();
                    stationsFragment.setArguments(new Bundle());
                    setFragmentRoot2(stationsFragment, tabIndex, goingBackward);
                    // log event
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "stations", 0L);
                    AnalyticsTracker.getInstance().trackScreen("/stations/");
                    // provide verbose feedback
                    app.announceAccessibility(app.getLocalizedString("access_shows_page"));
                } else if (tabIndex == 2) {
                    final PodcastsFragment podcastsFragment = new PodcastsFragment();
                    podcastsFragment.setArguments(new Bundle());
                    setFragmentRoot2(podcastsFragment, tabIndex, goingBackward);
                    // log event
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "podcasts", 0L);
                    AnalyticsTracker.getInstance().trackScreen("/podcast/");
                    // provide verbose feedback
                    app.announceAccessibility(app.getLocalizedString("access_podcasts_page"));
                } else if (tabIndex == 3) {
                    final LaterFragment laterFragment = new LaterFragment();
                    laterFragment.setArguments(new Bundle());
                    setFragmentRoot2(laterFragment, tabIndex, goingBackward);
                    // log event
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "later", 0L);
                    AnalyticsTracker.getInstance().trackScreen("/queue/");
                    // provide verbose feedback
                    app.announceAccessibility(app.getLocalizedString("access_my_list_page"));
                } else {
                    final MainScreenController settingsFragment = new MainScreenController();
                    settingsFragment.setArguments(new Bundle());
                    setFragmentRoot2(settingsFragment, tabIndex, goingBackward);
                    // log event
                    AnalyticsTracker.getInstance().logEvent("menu", "tab", "settings", 0L);
                    AnalyticsTracker.getInstance().trackScreen("/settings/");
                    // provide verbose feedback
                    app.announceAccessibility(app.getLocalizedString("access_settings_page"));
                }
            } else {
                // same tabIndex, lets pop open fragments
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    // pop back to the tab's root fragment
                    while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        // With three entries, two pops run, leaving only the tab's root.
                        // popBackStackImmediate completes each pop before the count is read again,
                        // so the loop ends.
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                } else {
                    // already on the selected tab, scroll to top
                    scrollTabToTop(tabIndex);
                }
            }

            // This runs on both paths, after a tab change and after a same-tab tap, but not when
            // an exception was swallowed.
            updateToolbarState(1);

        } catch (final Exception e) {
            // fail gracefully
        }
    }
}
