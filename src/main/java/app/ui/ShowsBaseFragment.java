/*
 * Shows tab: it fills a two-column grid from the application's shows feed, which ShowPageManager
 * turns into page items, and it opens show, sign-in and video pages from taps. While resumed it
 * observes the shows feed and VideoManager. A shows feed notification posts a
 * ShowsFeedRefreshTask, which rebuilds the items from that shared pageManager and adapter. Adult
 * shows go through an age gate activity first, and the result of that gate opens the show.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.ShowPageManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.google.android.gms.internal.ads.AppLog;

import adapter.PageItemAdapter;
import analytics2.AnalyticsTracker;
import decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class ShowsBaseFragment extends BaseFragment implements Observer {
    /**
     * Set once the view is built and cleared in onDestroyView, so it is null whenever this
     * fragment has no view.
     */
    public static ShowsBaseFragment instance;
    /**
     * Turns the feed's shows and highlighted shows into the ordered items the adapter shows; the
     * refresh task reuses this same instance.
     */
    public ShowPageManager pageManager = new ShowPageManager();
    public RecyclerView recyclerView;
    public PageItemAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_shows, container, false);
        // Any failure while building the list is swallowed, so the view is still returned and
        // instance is still set even if the adapter was never created, for example when onCreate
        // found no application.
        try {
            // Setup swipe to refresh
            refreshLayout = fragmentView.findViewById(R.id.swpItems);
            // Pull to refresh is turned off; the layout is only used to show the loading spinner.
            refreshLayout.setEnabled(false);

            // Show please wait on the swipe refresh
            if (application.showsFeed.getShows().size() == 0) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }

            // Setup recycler view
            recyclerView = fragmentView.findViewById(R.id.recItems);

            // Create page manager and fill it with shows
            pageManager.updateItems(application.showsFeed.getShows(), application.showsFeed.getHighlightedShows());
            ArrayList<PageItem> items = pageManager.getItems();

            // Create show page adapter
            adapter = new PageItemAdapter(items);

            // Setup listeners
            adapter.showClickListener = showClickListener;
            adapter.signInClickListener = signInClickListener;
            adapter.videoEventClickListener = videoEventClickListener;

            // Build recycler views grid layout manager
            getActivity();
            GridLayoutManager lytLayout = new GridLayoutManager(getContext(), 2);
            lytLayout.setOrientation(RecyclerView.VERTICAL);

            // Shows take one span, every other item takes two
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View types are mapped back to PageItemType. For example, the items [header,
                    // show, show, show] give a full-width header row, then two shows side by side,
                    // then one show alone in the next row.
                    PageItemType type = PageItemType.fromInt(adapter.getItemViewType(position));
                    switch (type) {
                        case SHOW:
                            return 1;
                        default:
                            return 2;
                    }
                }
            };

            lytLayout.setSpanSizeLookup(spanSizeLookup);

            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(lytLayout);

            // Add spacing decoration
            int spacing = (int) getResources().getDimension(R.dimen.large_size);
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));

            // Attach adapter to recylcerview
            recyclerView.setAdapter(adapter);

        } catch (Exception e) { }

        // Keep a instance of this fragment
        instance = this;

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear the instance
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Wrapped in try because the application is null after onDestroy.
            application.showsFeed.deleteObserver(this);
            VideoManager.getInstance().deleteObserver(this);
        } catch (Exception e) { }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Observers are added before the visibility check, so a hidden tab still receives feed
            // updates. java.util.Observable ignores an observer that is already registered, so
            // calling onResume again from setUserVisibleHint does not add it twice.
            application.showsFeed.addObserver(this);
            VideoManager.getInstance().addObserver(this);

            // Are we visible?
            if (!getUserVisibleHint()) return;

            // Refresh if user login changed
            AppLog.debug("15M onResume()");
            // Only checked while visible, so a login change made while the tab is hidden is still
            // pending and is picked up when the tab becomes visible.
            if (hasUserLoginChanged()) {
                // Refresh
                AppLog.debug("15M Refresh list");
                pageManager.updateItems(application.showsFeed.getShows(), application.showsFeed.getHighlightedShows());
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) { }
    }

    @Override
    public void update(Observable o, Object arg) {
        AppLog.debug("update()");
        // Only shows feed notifications trigger a refresh; notifications from VideoManager cause
        // no work here.
        if (o == application.showsFeed) {
            // Shows update
            AppLog.debug("UPD observable == showsFeed");
            AppLog.debug("UPD refresh()");
            // Posting to the RecyclerView runs the rebuild on the main thread after pending layout
            // work; it is skipped when the view does not exist.
            if (recyclerView != null) recyclerView.post(new ShowsFeedRefreshTask(this));

        }
    }

    /**
     * The tapped view's tag must be a PageItem. A SHOW item opens its episodes with the shared
     * image transition. Any other item type opens them with a plain fade, no auto load, and no
     * back stack entry.
     */
    public View.OnClickListener showClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Get the show page item
            PageItem pageItem = (PageItem)v.getTag();
            // Adult shows need the stored AgeOver18 flag; without it the age gate opens with
            // request code 1239, and onActivityResult opens the show once the gate returns a name.
            if (pageItem.show.isAdultsOnly() && !application.settings.getBoolean("AgeOver18")) {
                // Ask user to confirm their age
                Intent intent = new Intent(getActivity(), AgeGateActivity.class);
                intent.putExtra("showName", pageItem.show.getTitle());
                startActivityForResult(intent, 1239);
            } else {
                // Show the page
                if (pageItem.type == PageItemType.SHOW) {
                    // The tapped view's parent must be a RelativeLayout that holds imgShowBack,
                    // which becomes the shared element.
                    ImageView lytShowBack = (ImageView) ((RelativeLayout) v.getParent()).findViewById(R.id.imgShowBack);
                    AudiblesFragment fragment = AudiblesFragment.newInstance();
                    fragment.setShow(pageItem.show);
                    addFragmentWithTransition(fragment, lytShowBack);
                } else {
                    AudiblesFragment fragment = AudiblesFragment.newInstance();
                    fragment.autoLoad = false;
                    fragment.setShow(pageItem.show);
                    showFragment(fragment, false);
                }
            }
        }
    };

    public View.OnClickListener signInClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Show the login page
            AppLog.debug("AUD onSignInButtonListener()");

            // Launch the login page
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            intent.putExtra("audioPreviewIncentiveText", application.getAudioPreviewText());
            // Request code 1234 isn't handled in onActivityResult, so the login result isn't used here; the new
            // login state is picked up on resume through hasUserLoginChanged().
            startActivityForResult(intent, 1234);
        }
    };

    public View.OnClickListener videoEventClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            AppLog.debug("onVideoEventButtonListener()");

            // Show the video page
            VideoEventItem videoEventItem = (VideoEventItem)v.getTag();

            // Log event
            AnalyticsTracker.getInstance().logEvent("event", "click_event_signposting_shows", videoEventItem.title,1L);

            // Launch the video page
            Intent intent = new Intent(getActivity(), VideoEventActivity.class);
            intent.putExtra("videoEventItem", videoEventItem);
            startActivity(intent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the age gate request is handled. resultCode is not checked, so the show opens
        // whenever the returned data carries a showName.
        if (requestCode == 1239) {
            if (data != null) {
                if (data.getStringExtra("showName") != null) {
                    // Get the show name
                    String showName = data.getStringExtra("showName");

                    // Get selected show and show it
                    ShowItem show = application.showsFeed.getShowItemByName(data.getStringExtra("showName"));
                    AudiblesFragment fragment = AudiblesFragment.newInstance();
                    fragment.autoLoad = false;
                    fragment.setShow(show);
                    showFragment(fragment, false);
                }
            }
        }
    }
}
