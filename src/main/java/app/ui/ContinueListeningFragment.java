/*
 * Shows the on-demand items held by ListeningManager in a swipeable list, with an empty-message
 * panel and a login panel as the alternatives. onCreateView builds all three panels, fills the
 * adapter from ListeningManager's audibles through MyListPageManager, and subscribes to
 * ListeningManager; onDestroyView unsubscribes. onResume chooses the visible panel from login
 * state and whether audibles exist, and update() rebuilds the list and switches between the empty
 * panel and the list on the view's thread. Tapping play starts a one-item playlist that resumes a
 * little before the saved position. Tapping a row opens a preview dialog whose button reuses the
 * same play handler.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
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

import adapter.AudibleListAdapter;
import adapter.AudibleSwipeDeleteCallback;
import analytics2.AnalyticsTracker;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.MyListPageManager;
import com.google.android.gms.internal.ads.AppLog;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.Observable;
import java.util.Observer;

import uk.co.freeradio.R;

public class ContinueListeningFragment extends BaseFragment implements Observer {

    /**
     * Null until onCreateView runs past the application check; onResume relies on that to skip
     * panel switching.
     */
    public RecyclerView recordsList;
    public ScrollView emptyContainer, loginContainer;
    public AudibleListAdapter continueAdapter;
    /**
     * Turns ListeningManager's audibles into the adapter's list, both when the view is built and
     * on every update().
     */
    public MyListPageManager myListManager = new MyListPageManager();


    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_continue_listening, container, false);

        // Without an application the bare layout is returned and every view field stays null, so
        // onResume then returns at its null check.
        if(application == null) return fragmentView;

        emptyContainer = (ScrollView) fragmentView.findViewById(R.id.lytEmpty);
        TextView info1 = (TextView) emptyContainer.findViewById(R.id.txtInfo1);
        info1.setText(application.getLocalizedString("my_list_continue_empty_info1"));
        String info2 = application.getLocalizedString("my_list_continue_empty_info2");
        TextView info2View = (TextView) emptyContainer.findViewById(R.id.txtInfo2);
        info2View.setText(info2);

        loginContainer = (ScrollView) fragmentView.findViewById(R.id.lytLogin);
        TextView txtLogin = (TextView) loginContainer.findViewById(R.id.txtLogin);
        txtLogin.setText(application.getLocalizedString("continue_listening_login"));

        CardView playNowBackground = (CardView) loginContainer.findViewById(R.id.btnLogin);
        playNowBackground.setCardBackgroundColor(application.getBrandColor());

        TextView btnText = (TextView) loginContainer.findViewById(R.id.txtTitle);
        btnText.setText(application.getLocalizedString("continue_listening_login_button"));

        View btnLayout = loginContainer.findViewById(R.id.lytButton);
        btnLayout.setOnClickListener(loginClickListener);

        continueAdapter = new AudibleListAdapter();

        recordsList = (RecyclerView) fragmentView.findViewById(R.id.recItems);

        // The 1 passed as orientation is LinearLayoutManager.VERTICAL, so the next line restates
        // the same value.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recordsList.setHasFixedSize(false);
        recordsList.setLayoutManager(layoutManager);
        recordsList.setAdapter(continueAdapter);

        // The swipe callback is built on the same adapter the list shows, and ItemTouchHelper
        // attaches it to recordsList so swipes on rows reach it.
        ItemTouchHelper.Callback simpleItemTouchCallback = new AudibleSwipeDeleteCallback(continueAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recordsList);

        continueAdapter.audibleButtonListener = previewClickListener;
        continueAdapter.playClickListener = playClickListener;

        // update() repeats this exact call with the same false flag, so the first build and later
        // rebuilds produce the list the same way.
        continueAdapter.submitList(myListManager.getItems(ListeningManager.getInstance().getAudibles(), false));

        // Paired with deleteObserver in onDestroyView, so once the view is gone the manager no
        // longer calls update() on this fragment.
        ListeningManager.getInstance().addObserver(this);

        // Only the empty case is set here; onResume, which runs after view creation, sets the
        // final visibility of all three panels including the login one.
        if(!ListeningManager.getInstance().containsAudibles()){
            emptyContainer.setVisibility(View.VISIBLE);
            recordsList.setVisibility(View.GONE);
        }

        return fragmentView;
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
    }

    @Override
    public final void onDestroyView(){
        super.onDestroyView();

        ListeningManager.getInstance().deleteObserver(this);
    }

    @Override
    public final void onPause(){
        super.onPause();
    }

    @Override
    public final void onResume(){
        super.onResume();

        // recordsList is null when onCreateView returned early, and the panel switching below
        // would then touch null views.
        if(application == null || recordsList == null) return;

        // Exactly one panel ends up visible: logged out shows login; logged in with no audibles
        // shows the empty message; otherwise the list.
        if(!application.isUserLoggedIn()){
            loginContainer.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            recordsList.setVisibility(View.GONE);
        } else {
            if(!ListeningManager.getInstance().containsAudibles()){
                emptyContainer.setVisibility(View.VISIBLE);
                loginContainer.setVisibility(View.GONE);
                recordsList.setVisibility(View.GONE);
            } else {
                recordsList.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                loginContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void update(Observable obj, Object arg){
        // Only the ListeningManager singleton is handled; the work is posted to recordsList
        // because Observable calls update() on whatever thread notified, and views must be changed
        // on the UI thread.
        if(obj == ListeningManager.getInstance()) {
            recordsList.post(new Runnable(){

                @Override
                public void run() {
                    continueAdapter.submitList(myListManager.getItems(ListeningManager.getInstance().getAudibles(), false));

                    // This branch leaves loginContainer as onResume set it and only switches
                    // between the empty panel and the list.
                    if(!ListeningManager.getInstance().containsAudibles()){
                        emptyContainer.setVisibility(View.VISIBLE);
                        recordsList.setVisibility(View.GONE);
                    } else {
                        emptyContainer.setVisibility(View.GONE);
                        recordsList.setVisibility(View.VISIBLE);
                    }

                }
            });

        }
    }


    /**
     * The tapped view's tag must hold the AudibleOnDemandItem; the adapter and the preview dialog
     * both send taps here.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) view.getTag();

            AppLog.debug("AUD onPlayButtonListener()");
            AppLog.debug("AUD onDemandItem: " + onDemandItem.toString());

            // A non-premium user tapping a premium-only item is sent to the premium page and
            // nothing plays.
            if(!application.isPremiumUser()){
                if(onDemandItem.isPremiumOnly){
                    application.showsFeed.getShowItemByName(onDemandItem.show);

                    showPremiumPageFromMenu();
                    return;
                }
            }

            // Expired items do nothing on tap.
            if(!onDemandItem.isExpired()){
                // Live streaming is stopped first so it does not run alongside the on-demand item.
                if(application.isStreamingPlaying()) application.stopPlayer();

                // The haptic tick is only given when switching to a different item than the
                // current one.
                if(!application.isCurrentItem(onDemandItem)){
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }

                // An item that is already current and playing is replayed rather than reloaded;
                // the analytics event is logged only if on-demand playback is reported as running
                // afterwards.
                if(application.isCurrentItem(onDemandItem) && application.isOnDemandPlaying()){
                    application.replay();

                    if(application.isOnDemandPlaying2()) AnalyticsTracker.getInstance().logEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                } else {
                    // Otherwise the shared playlist is reset to just this item at index 0 before
                    // it is handed to the player, so earlier queue entries are dropped.
                    AnalyticsTracker.getInstance().logEvent("queue", "play", onDemandItem.getAnalyticsId(), 0L);
                    application.stopPlayback();
                    application.onDemandPlaylist.clear();
                    application.onDemandPlaylist.add(onDemandItem);
                    application.playlistIndex = 0;

                    showSideMenu();
                    application.setOnDemandPlaylist(application.onDemandPlaylist, 0);

                    // Resume 15 seconds before the saved position, or from the start if too near either end
                    int pos = 0;
                    OnDemandInfo itemInfo = application.findOnDemandInfo(onDemandItem.id);
                    // With no saved info for the item's id, pos stays 0 and playback starts from
                    // the beginning.
                    if(itemInfo != null){
                        int playPosition = itemInfo.position;

                        // Times are in milliseconds. A saved position of 60000 in a 600000 item
                        // resumes at 45000. A position of 10000 starts at 0, and so does 590000,
                        // because 590000 is past the 585000 limit.
                        if(playPosition > 15000) {
                            if(playPosition <= itemInfo.duration - 15000) pos = playPosition - 15000;
                        }
                    }
                    // Called after setOnDemandPlaylist, so the position applies to the item just
                    // loaded.
                    application.resumeAt(pos);
                }
            }
        }
    };

    /**
     * Each tap builds a new preview from the tagged item and its show, and gives it
     * playClickListener so its button follows the same premium, expiry and resume rules.
     */
    public View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpisodePreviewFragment preview = new EpisodePreviewFragment();
            preview.episode = (AudibleOnDemandItem) view.getTag();
            preview.showItem = application.showsFeed.getShowItemByName(preview.episode.getShow());
            preview.buttonClickListener = playClickListener;
            preview.show(getParentFragmentManager(), "EpisodePreviewDialog");
        }
    };

    /**
     * Opens LoginActivity with fromSettings set; when the user comes back, onResume checks login
     * state again and can swap the login panel for the list or the empty message.
     */
    public View.OnClickListener loginClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View button) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("fromSettings", true);
            startActivityForResult(intent, 1234, null);
        }
    };
}
