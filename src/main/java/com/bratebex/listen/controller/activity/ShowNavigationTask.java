/*
 * Runnable that TabSelectTask posts to the UI thread, acting on that task's fields. Without a show
 * name it selects the tab and records history. With a show name it looks the show up in the shows
 * feed and, if found, opens that show's page on top.
 */
package com.bratebex.listen.controller.activity;

import com.bratebex.listen.model.ShowItem;

import app.ui.AudiblesFragment;

public final class ShowNavigationTask implements Runnable {
    public final TabSelectTask task;

    public ShowNavigationTask(final TabSelectTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.showName == null) {
            task.mainActivity.selectTab(task.tabIndex, true);
        } else {
            final ShowItem showItem = task.mainActivity.app.showsFeed.getShowItemByName(task.showName);
            // An unknown show name does nothing.
            if (showItem != null) {
                // At most one entry is popped, so with three entries the show page lands above
                // two.
                if (task.mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 1)
                    task.mainActivity.getSupportFragmentManager().popBackStackImmediate();
                AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
                audiblesFragment.setShow(showItem);
                audiblesFragment.autoLoad = false;
                task.mainActivity.addFragmentOnTopWithFade2(audiblesFragment, false);
            }
        }
    }
}
