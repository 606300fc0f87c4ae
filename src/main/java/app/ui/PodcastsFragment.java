/*
 * Lists shows and podcasts in a two-column grid built from the list returned by the shows feed's
 * getPodcastsByRecent, and handles taps on show tiles, the sign-in item and video event items.
 * While the fragment is resumed it observes the shows feed; each notification posts a
 * RefreshPodcastsTask to the RecyclerView, which rebuilds the page items and redraws the adapter
 * on the UI thread. Adults-only shows pass through the age gate activity first, and its result
 * reopens the show by name in onActivityResult. The static instance field points at this fragment
 * from the end of onCreateView until onDestroyView.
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
import com.bratebex.listen.model.PodcastsPageManager;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.video.VideoEventItem;
import com.google.android.gms.internal.ads.AppLog;

import analytics2.AnalyticsTracker;
import adapter.PageItemAdapter;
import decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class PodcastsFragment extends BaseFragment implements Observer {
    /**
     * Set only in onCreateView when the application and shows feed exist; the same condition sets
     * recyclerView, which update checks before posting a refresh.
     */
    public PageItemAdapter adapter;
    public PodcastsPageManager pageManager = new PodcastsPageManager();
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public ItemClickListener itemClickListener = new ItemClickListener();
    public SignInClickListener signInListener = new SignInClickListener();
    public VideoEventClickListener videoEventListener = new VideoEventClickListener();
    /**
     * Set even when the list could not be built, and cleared in onDestroyView rather than
     * onDestroy.
     */
    public static PodcastsFragment instance = null;
    // Refresh check on resume: a login change since the last pause is noticed here.
    public boolean resumeRefresh = true;

    public class ItemClickListener implements View.OnClickListener {
        public ItemClickListener() {
        }

        @Override
        public final void onClick(View view) {
            // The tag must be a PageItem with a non-null show, since the show is read before the
            // item type is checked.
            PageItem pageItem = (PageItem) view.getTag();
            // The show opens directly when it is not adults-only or the AgeOver18 setting is true;
            // otherwise the age gate is started.
            if (!pageItem.show.isAdultsOnly() || PodcastsFragment.this.application.settings.getBoolean("AgeOver18")) {
                if (pageItem.type == PageItemType.SHOW) {
                    // The tapped view's parent must be a RelativeLayout holding imgShowBack, which
                    // becomes the shared element of the transition.
                    ImageView imageView = (ImageView) ((RelativeLayout) view.getParent()).findViewById(R.id.imgShowBack);
                    AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
                    audiblesFragment.setShow(pageItem.show);
                    PodcastsFragment.this.addFragmentWithTransition(audiblesFragment, imageView);
                    return;
                }
                // Any type other than SHOW opens the show without a transition and with autoLoad
                // off.
                AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
                audiblesFragment.autoLoad = false;
                audiblesFragment.setShow(pageItem.show);
                PodcastsFragment.this.showFragment(audiblesFragment, false);
                return;
            }
            // The show title goes out as showName; onActivityResult reads the same extra back
            // under request code 1239 to find the show again.
            Intent intent = new Intent(PodcastsFragment.this.getActivity(), AgeGateActivity.class);
            intent.putExtra("showName", pageItem.show.getTitle());
            PodcastsFragment.this.startActivityForResult(intent, 1239, null);
        }
    }

    public class SignInClickListener implements View.OnClickListener {
        public SignInClickListener() {
        }

        @Override
        public final void onClick(View view) {
            AppLog.debug("AUD onSignInButtonListener()");
            Intent intent = new Intent(PodcastsFragment.this.getActivity(), LoginActivity.class);
            // Request code 1234 is not matched in this class's onActivityResult, so the login
            // result only reaches the superclass.
            intent.putExtra("fromSettings", true);
            intent.putExtra("audioPreviewIncentiveText", PodcastsFragment.this.application.getAudioPreviewText());
            PodcastsFragment.this.startActivityForResult(intent, 1234, null);
        }
    }

    public class VideoEventClickListener implements View.OnClickListener {
        public VideoEventClickListener() {
        }

        @Override
        public final void onClick(View view) {
            AppLog.debug("onVideoEventButtonListener()");
            VideoEventItem videoEventItem = (VideoEventItem) view.getTag();
            // The event title is logged with a value of 1 before the video activity opens.
            AnalyticsTracker.getInstance().logEvent("event", "click_event_signposting_shows", videoEventItem.title, 1L);
            Intent intent = new Intent(PodcastsFragment.this.getActivity(), VideoEventActivity.class);
            // The item travels as an intent extra, so VideoEventItem must be Parcelable or
            // Serializable for this overload.
            intent.putExtra("videoEventItem", videoEventItem);
            PodcastsFragment.this.startActivity(intent);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.fragmentView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_podcasts, viewGroup, false);
        // Without an application or shows feed only the layout is inflated; no adapter, listeners
        // or layout manager are set up.
        if (!(this.application == null || this.application.showsFeed == null)) {
            this.refreshLayout = (SwipeRefreshLayout) this.fragmentView.findViewById(R.id.swpItems);
            this.refreshLayout.setEnabled(false);
            ArrayList<ShowItem> podcastsByRecent = this.application.showsFeed.getPodcastsByRecent();
            // The spinner is shown only when there is nothing yet to display.
            if (podcastsByRecent.size() == 0) {
                this.refreshLayout.post(new Runnable() {
                    @Override
                    public final void run() {
                        PodcastsFragment.this.refreshLayout.setRefreshing(true);
                    }
                });
            }
            this.recyclerView = (RecyclerView) this.fragmentView.findViewById(R.id.recItems);
            // Items are built before the adapter is created from them; the adapter and the page
            // manager hold the same list.
            this.pageManager.updateItems(podcastsByRecent);
            ArrayList<PageItem> items = this.pageManager.getItems();
            this.adapter = new PageItemAdapter(items);
            // All three listeners are assigned before the adapter is attached, so bound rows
            // receive them.
            this.adapter.showClickListener = this.itemClickListener;
            this.adapter.signInClickListener = this.signInListener;
            this.adapter.videoEventClickListener = this.videoEventListener;
            getActivity();
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            // With a span count of 2 and the lookup returning 1 or 2, tiles sit two to a row and other items fill a full row.
            gridLayoutManager.setOrientation(1);
            // Show and podcast tiles take one column, every other row spans two
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int i) {
                    boolean singleSpan = true;
                    switch (PageItemType.fromInt(PodcastsFragment.this.adapter.getItemViewType(i))) {
                        case SHOW:
                        case SHOW_HIGHLIGHTED:
                        case PODCAST:
                        case PODCAST_HIGHLIGHTED:
                            break;
                        default:
                            singleSpan = false;
                            break;
                    }
                    if (!singleSpan) {
                        return 2;
                    }
                    return 1;
                }
            });
            this.recyclerView.setHasFixedSize(false);
            this.recyclerView.setLayoutManager(gridLayoutManager);
            // getDimension returns pixels as a float; the cast drops the fraction.
            this.recyclerView.addItemDecoration(new SpacingItemDecoration((int) getResources().getDimension(R.dimen.large_size)));
            this.recyclerView.setAdapter(this.adapter);
        }
        instance = this;
        return this.fragmentView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!(this.application == null || this.application.showsFeed == null)) {
            // Removing here and adding in onResume limits notifications to the resumed period, so
            // update never touches the list while the fragment is paused.
            this.application.showsFeed.deleteObserver(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!(this.application == null || this.application.showsFeed == null)) {
            this.application.showsFeed.addObserver(this);
        }
        // hasUserLoginChanged is consulted only while resumeRefresh is true.
        if (this.resumeRefresh) {
            AppLog.debug("15M onResume()");
            if (hasUserLoginChanged()) {
                AppLog.debug("15M Refresh list");
            }
        }
    }

    @Override
    public final void update(Observable observable, Object obj) {
        AppLog.debug("update()");
        // Notifications from any other Observable are ignored, and the argument object is never
        // read.
        if (observable == this.application.showsFeed) {
            AppLog.debug("UPD observable == showsFeed");
            AppLog.debug("UPD refresh()");
            if (this.recyclerView != null) {
                // Posting to the RecyclerView runs the rebuild on the UI thread whatever thread
                // notified the observers.
                this.recyclerView.post(new RefreshPodcastsTask(this));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not checked; a returned intent carrying showName is enough to open
        // the show.
        if (requestCode == 1239 && intent != null && intent.getStringExtra("showName") != null) {
            intent.getStringExtra("showName");
            // The show is found by name in the shows feed and opened the same way as non-SHOW
            // taps, with autoLoad off.
            ShowItem showItemByName = this.application.showsFeed.getShowItemByName(intent.getStringExtra("showName"));
            AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
            audiblesFragment.autoLoad = false;
            audiblesFragment.setShow(showItemByName);
            showFragment(audiblesFragment, false);
        }
    }
}
