/*
 * Runnable that rebuilds a ShowsFragment's items from the shared shows feed and refreshes its
 * adapter; ShowsFragment posts it to its list view on each feed update.
 */
package app.ui;

public final class ShowsRefreshTask implements Runnable
{
	public final ShowsFragment fragment;
	
	public ShowsRefreshTask(final ShowsFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void run()
	{
		fragment.showPageManager.updateItems(fragment.application.secondaryShowsFeed.getShows(), fragment.application.secondaryShowsFeed.getHighlightedShows());
		fragment.showsAdapter.notifyDataSetChanged();
	}
}
