/*
 * Shows the user's bookmarked on-demand episodes in a list, with a login panel for signed-out
 * users and an empty panel when there are no bookmarks. onCreateView builds all three panels and
 * fills the adapter from BookmarkManager through MyListPageManager. The fragment stays registered
 * as an observer of that singleton until its view is destroyed. onResume chooses which panel is
 * visible, while update rebuilds the list and toggles only the empty and list panels whenever
 * BookmarkManager notifies. Row clicks open a preview dialog, play the episode on its own, or open
 * the sort dialog, whose choice comes back through a SortRunnable that reuses pageManager and
 * adapter.
 */
package app.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.MyListPageManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.OnDemandInfo;
import analytics2.AnalyticsTracker;
import adapter.AudibleListAdapter;
import adapter.AudibleSwipeDeleteCallback;

import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class BookmarksFragment extends BaseFragment implements Observer, SortDialog.SortDialogListener
{
    /**
     * A new adapter is created in each onCreateView; SortRunnable also submits lists to it
     * directly.
     */
    public AudibleListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Holds the current sort order: getItems turns the raw bookmark list into the adapter's items,
     * and SortRunnable changes the order through setCurrentSort before asking for items again.
     */
    public MyListPageManager pageManager = new MyListPageManager();

    /**
     * Shown in place of recyclerView when the user is signed in but BookmarkManager has no
     * bookmark audibles.
     */
    public ScrollView emptyView;

    /**
     * Shown alone whenever isUserLoggedIn is false; only onResume changes its visibility.
     */
    public ScrollView loginView;

    // -----------------------------------------------------------------------------------------------------------------------------
    //
    public BookmarksFragment()
    {
        super();
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
   }

    // --------------------------------------------------------------------
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // fragmentView comes from BaseFragment; the layout is inflated unattached because the
        // fragment manager adds the returned view itself.
        fragmentView = (ViewGroup)inflater.inflate(R.layout.fragment_bookmarks, container, false);

        emptyView = (ScrollView)fragmentView.findViewById(R.id.lytEmpty);

        ((TextView)emptyView.findViewById(R.id.txtInfo1)).setText(application.getLocalizedString("my_list_bookmarks_empty_info1"));

        // The second empty-state line marks the icon position with '#'; the span covers everything
        // from the first '#' to the last one inclusive. For example, in "Tap # to add" indexOf
        // gives 4 and lastIndexOf + 1 gives 5, so only the '#' is replaced by the icon.
        final String spanned = application.getLocalizedString("my_list_bookmarks_empty_info2");
        try
        {
            SpannableString ss = new SpannableString(spanned);
            Drawable d = getResources().getDrawable(R.drawable.add_to_playlist);
            // An ImageSpan draws the drawable at its bounds, so the bounds are set here from
            // dimension resources; the float pixel sizes are truncated by the int casts.
            d.setBounds(0, 0, (int) getResources().getDimension(R.dimen.later_text_icon_width),
                    (int) getResources().getDimension(R.dimen.later_text_icon_height));
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // If the text has no '#', indexOf returns -1 and setSpan throws; the catch then leaves
            // txtInfo2 unchanged.
            ss.setSpan(span, spanned.indexOf('#'), spanned.lastIndexOf('#') + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ((TextView)emptyView.findViewById(R.id.txtInfo2)).setText(ss);
        }
        catch (Exception e) {}

        loginView = (ScrollView)fragmentView.findViewById(R.id.lytLogin);

        TextView txtLogin = (TextView)loginView.findViewById(R.id.txtLogin);
        txtLogin.setText(application.getLocalizedString("bookmarks_login"));

        CardView btnLogin = (CardView)loginView.findViewById(R.id.btnLogin);
        btnLogin.setCardBackgroundColor(application.getBrandColor());

        TextView txtTitle = (TextView)loginView.findViewById(R.id.txtTitle);
        txtTitle.setText(application.getLocalizedString("bookmarks_login_button"));

        // The click is taken by lytButton, not by the CardView that carries the brand colour.
        loginView.findViewById(R.id.lytButton).setOnClickListener(onLoginClickListener);

        adapter = new AudibleListAdapter();

        recyclerView = (RecyclerView)fragmentView.findViewById(R.id.recItems);

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        llm.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        // The swipe callback is built on the same adapter instance that the recycler view shows,
        // so both must exist before the helper is attached.
        ItemTouchHelper.Callback callback = new AudibleSwipeDeleteCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The play and preview listeners read the AudibleOnDemandItem from the clicked view's tag,
        // so every clickable view in a row needs that tag.
        adapter.audibleButtonListener = onPreviewClickListener;
        adapter.playClickListener = onPlayClickListener;
        adapter.sortClickListener = onSortClickListener;
        adapter.bookmarkMode = true;

        // Fills the list once when the view is created; later changes come through update, which
        // repeats this same call.
        adapter.submitList(pageManager.getItems(BookmarkManager.getInstance().getBookmarkAudibles(), true));

        // Registered only after the panels and adapter exist, because update uses them as soon as
        // BookmarkManager notifies.
        BookmarkManager.getInstance().addObserver(this);

        return fragmentView;
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Pairs with addObserver in onCreateView; without it the singleton would keep notifying
        // this fragment after its views were gone.
        BookmarkManager.getInstance().deleteObserver(this);
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onPause()
    {
        super.onPause();
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void onResume()
    {
        super.onResume();

        // Login state comes first: a signed-out user sees only the login panel, whatever
        // BookmarkManager holds. Because this runs on every resume, returning from LoginActivity
        // switches the panels without any extra callback.
        if (!application.isUserLoggedIn())
        {
            loginView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            if (!BookmarkManager.getInstance().containsBookmarkAudibles())
            {
                emptyView.setVisibility(View.VISIBLE);
                loginView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            else
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loginView.setVisibility(View.GONE);
            }
        }
    }

    // --------------------------------------------------------------------
    //
    @Override
    public void update(Observable observed, Object arg)
    {
        // Only BookmarkManager notifications are handled, and arg is ignored. loginView is not
        // touched, so it keeps whatever visibility onResume last chose.
        if (observed == BookmarkManager.getInstance())
        {
            adapter.submitList(pageManager.getItems(BookmarkManager.getInstance().getBookmarkAudibles(), true));

            if (!BookmarkManager.getInstance().containsBookmarkAudibles())
            {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else
            {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onPlayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag must hold an AudibleOnDemandItem; if it is null, item.toString below throws.
            AudibleOnDemandItem item = (AudibleOnDemandItem) v.getTag();

            AppLog.debug("AUD onPlayButtonListener()");

            AppLog.debug("AUD onDemandItem: " + item.toString());

            // A premium-only episode tapped by a non-premium user leads to the premium page. An
            // expired episode matches neither branch, so nothing plays.
            if (!application.isPremiumUser()
                    && item.isPremiumOnly)
            {
                application.showsFeed.getShowItemByName(item.show);
                showPremiumPageFromMenu();
            }
            else if (!item.isExpired())
            {
                // Any live stream is stopped before on-demand playback is touched.
                if (application.isStreamingPlaying())
                {
                    application.stopPlayer();
                }

                // Haptic Feedback
                if (!application.isCurrentItem(item))
                {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }

                // Tapping the episode that is already current and playing replays it without
                // rebuilding the playlist. The queue/play event is logged only if
                // isOnDemandPlaying2 is true after replay.
                if (application.isCurrentItem(item) && application.isOnDemandPlaying())
                {
                    application.replay();

                    if (application.isOnDemandPlaying2())
                    {
                        AnalyticsTracker.getInstance().logEvent("queue", "play", item.getAnalyticsId(), 0);
                    }
                }
                else
                {
                    AnalyticsTracker.getInstance().logEvent("queue", "play", item.getAnalyticsId(), 0);

                    application.stopPlayback();

                    // The shared on-demand playlist is replaced by this one episode at index 0, so
                    // earlier queue entries are dropped.
                    application.onDemandPlaylist.clear();
                    application.onDemandPlaylist.add(item);
                    application.playlistIndex = 0;

                    showSideMenu();

                    application.setOnDemandPlaylist(application.onDemandPlaylist, 0);

                    // Saved progress is found by item id; with no saved info, resumePos stays 0
                    // and playback starts from the beginning.
                    OnDemandInfo info = application.findOnDemandInfo(item.id);
                    int resumePos = 0;

                    // Resume position, in ms: the saved position is wound back 15 s for context.
                    // It is used only if more than 15 s were heard and at least 15 s remain.
                    // Example: position 60000 with duration 300000 resumes at 45000. Position 10000
                    // restarts at 0, and so does position 299000 with the same duration.
                    if (info != null)
                    {
                        int position = info.position;

                        if (position > 15000)
                        {
                            position -= 15000;

                            if (position + 15000 <= info.duration - 15000)
                            {
                                resumePos = position;
                            }
                        }
                    }

                    application.resumeAt(resumePos);
                }
            }
        }
    };

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onPreviewClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Each tap builds a new dialog. Its play button reuses onPlayClickListener, which
            // reads the item from the clicked view's tag, so the dialog has to tag that view with
            // the episode.
            EpisodePreviewFragment dialog = new EpisodePreviewFragment();
            dialog.episode = (AudibleOnDemandItem)view.getTag();
            dialog.showItem = application.showsFeed.getShowItemByName(dialog.episode.getShow());
            dialog.buttonClickListener = onPlayClickListener;
            dialog.show(getParentFragmentManager(), "EpisodePreviewDialog");
        }
    };

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onLoginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Whatever the login outcome, onResume runs when this fragment returns to the
            // foreground and re-reads isUserLoggedIn to pick the panel.
            final Intent i = new Intent(getActivity(), LoginActivity.class);
            i.putExtra("fromSettings", true);
            startActivityForResult(i, 1234);
        }
    };

    // --------------------------------------------------------------------
    //
    public View.OnClickListener onSortClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            SortDialog dialog = new SortDialog();
            // SortDialog casts listener back to BookmarksFragment to reach recyclerView,
            // pageManager and adapter, so it has to be this fragment.
            dialog.listener = BookmarksFragment.this;
            dialog.title = application.getLocalizedString("sort_title");
            dialog.addedText = application.getLocalizedString("sort_added");
            dialog.publishedText = application.getLocalizedString("sort_published");
            dialog.expiryText = application.getLocalizedString("sort_expiry");
            // The fragment tag is the localized title, so it differs from one language to another.
            dialog.show(getParentFragmentManager(), application.getLocalizedString("sort_title"));
        }
    };
}
