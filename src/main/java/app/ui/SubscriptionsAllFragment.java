/*
 * Full list of the user's subscribed shows, with swipe-to-delete and a sort dialog. onCreateView
 * builds a SubscriptionsAdapter with show and sort listeners, attaches a swipe helper around the
 * same adapter and submits pageManager's items. The fragment registers with the
 * SubscriptionsManager singleton for the life of its view; each subscriptionsUpdated call, and
 * each onResume, hands the adapter pageManager's current list again. Tapping a show opens its
 * AudiblesFragment, and the close button returns to the main menu. The Observer callback and the
 * filter callback do nothing.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SubscriptionsAdapter;
import adapter.SwipeDeleteCallback;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsAllPageManager;
import com.bratebex.listen.model.SubscriptionsManager;

import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class SubscriptionsAllFragment extends BaseFragment implements Observer, SubscriptionsManager.SubscriptionsListener, SortDialogFragment.Callback {

    public RecyclerView recyclerView;
    /**
     * The adapter receives its data through submitList, so every refresh passes pageManager's
     * current list rather than notifying the adapter.
     */
    public SubscriptionsAdapter subscriptionsAdapter;

    public SubscriptionsAllPageManager pageManager = new SubscriptionsAllPageManager();

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_subscriptions_all, container, false);
        application.announceAccessibility(application.getLocalizedString("show_subscriptions"));

        ((ImageButton) fragmentView.findViewById(R.id.btnClose)).setOnClickListener(closeClickListener);
        ((ImageButton) fragmentView.findViewById(R.id.btnClose)).setContentDescription(application.getLocalizedPair("access_misc_close_button", "access_suffix_button"));

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recItems);

        setToolbarTitle(application.getLocalizedString("show_subscriptions"));

        subscriptionsAdapter = new SubscriptionsAdapter();
        subscriptionsAdapter.showClickListener = showClickListener;
        subscriptionsAdapter.sortClickListener = sortClickListener;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), Configuration.ORIENTATION_PORTRAIT, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);// allows for changing contents
        recyclerView.setLayoutManager(layoutManager); // set the LayoutManager to this RecyclerView

        // Swipe-to-delete is handled by SwipeDeleteCallback, which gets the adapter directly;
        // swipes are detected only once the helper is attached to this RecyclerView.
        ItemTouchHelper mIth = new ItemTouchHelper(new SwipeDeleteCallback(subscriptionsAdapter));
        mIth.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(subscriptionsAdapter);

        // The first list is submitted here, and onResume submits it again through
        // subscriptionsUpdated.
        subscriptionsAdapter.submitList(pageManager.getItems());

        // This registration pairs with removal in onDestroyView, so updates keep arriving while
        // the view exists, including while paused.
        SubscriptionsManager.getInstance().addListener(this);

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscriptionsManager.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is resubmitted on every resume, so changes made while another page was shown
        // appear.
        this.subscriptionsUpdated();
    }

    /**
     * Does nothing; list changes arrive through subscriptionsUpdated instead.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    public View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SortDialogFragment sortDialog = new SortDialogFragment();
            // The dialog reports the chosen sort back through this fragment's Callback
            // implementation; the localized sort title also serves as the fragment tag.
            sortDialog.callback = SubscriptionsAllFragment.this;
            sortDialog.title = application.getLocalizedString("sort_title");
            sortDialog.activityTitle = application.getLocalizedString("sort_activity");
            sortDialog.azTitle = application.getLocalizedString("sort_az");
            sortDialog.show(getParentFragmentManager(), application.getLocalizedString("sort_title"));
        }
    };

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openMainMenu();
        }
    };

    public View.OnClickListener showClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped row's tag must hold a ShowItem; the show's page opens through the base
            // fragment's showFragment.
            ShowItem item = (ShowItem) v.getTag();

            AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();

            audiblesFragment.autoLoad = false;
            audiblesFragment.setShow(item);
            showFragment(audiblesFragment, false);
        }
    };

    @Override
    public void subscriptionsUpdated() {
        // Called by SubscriptionsManager and from onResume; this hands over whatever getItems
        // returns at that moment.
        subscriptionsAdapter.submitList(pageManager.getItems());
    }

    @Override
    public void subscriptionsFilterUpdated() {
    }
}
