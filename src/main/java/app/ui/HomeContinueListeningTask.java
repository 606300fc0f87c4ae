/*
 * Runnable that refreshes the home list's continue listening cards. With more than one audible, it
 * rebinds in place only the continue listening rows that currently have a view holder. With one
 * audible or none, it has the fragment rebuild the whole list instead. Any exception is printed
 * and swallowed.
 */
package app.ui;

import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import adapter.HomePageAdapter;

/**
 * Posted from HomeBaseFragment to refresh continue listening cards in place,
 * or rebuild the whole list when there is one audible or none.
 */
public final class HomeContinueListeningTask implements Runnable {
    public final HomeBaseFragment homeFragment;

    public HomeContinueListeningTask(HomeBaseFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public final void run() {
        try {
            if (ListeningManager.getInstance().countAudibles() > 1) {
                // Update home page adapter
                HomePageAdapter adapter = homeFragment.adapter;
                for (int i = 0; i < adapter.items.size(); i++) {
                    PageItem pageItem = (PageItem)adapter.items.get(i);
                    if (pageItem.type == PageItemType.CONTINUE_LISTENING) {
                        // findViewHolderForAdapterPosition returns null for rows with no holder on
                        // screen, so those rows are skipped here.
                        HomePageAdapter.ContinueListeningViewHolder holder = (HomePageAdapter.ContinueListeningViewHolder)adapter.recyclerView.findViewHolderForAdapterPosition(i);
                        if (holder != null) adapter.bindContinueListening(holder);
                    }
                }
            } else {
                homeFragment.refreshItems();
            }
        } catch (Exception ex) {
            String cause = ex.getMessage();
            ex.printStackTrace();
        }
    }
}
