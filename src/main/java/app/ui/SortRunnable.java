/*
 * Applies a chosen sort to a BookmarksFragment: setCurrentSort is called first so that the
 * following getItems call rebuilds the bookmark list in the new order before it is submitted to
 * the adapter.
 */
package app.ui;

import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.Sort;

public final class SortRunnable implements Runnable
{
    public final BookmarksFragment fragment;
    public final Sort              sort;

    public SortRunnable(final BookmarksFragment fragment, final Sort sort)
    {
        this.fragment = fragment;
        this.sort     = sort;
    }

    @Override
    public void run()
    {
        fragment.pageManager.setCurrentSort(sort);

        fragment.adapter.submitList(
                fragment.pageManager.getItems(BookmarkManager.getInstance().getBookmarkAudibles(), true));
    }
}
