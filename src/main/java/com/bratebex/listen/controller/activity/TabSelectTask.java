package com.bratebex.listen.controller.activity;

// on the UI thread, selects a tab or, when a show name is given, opens that show's page
public final class TabSelectTask implements Runnable {
    public final MainActivity mainActivity;
    public final String showName;
    public final int tabIndex;
    public TabSelectTask(final MainActivity mainActivity, final String showName, final int tabIndex) {
        this.mainActivity = mainActivity;
        this.showName = showName;
        this.tabIndex = tabIndex;
    }

    @Override
    public final void run() {
        // Posts the work to the main thread so it can be run from any thread; the fields are read
        // later, when the UI thread runs it.
        mainActivity.runOnUiThread(new ShowNavigationTask(this));
    }
}
