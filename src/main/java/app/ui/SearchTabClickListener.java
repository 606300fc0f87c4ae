/*
 * Moves the search pager to the tab matching a tapped section's SearchType, using pages 0 to 3 for
 * ALL, STATIONS, PODCASTS and SHOWS. It acts only when the owner's search type is ALL, and any
 * other type leaves the pager unchanged.
 */
package app.ui;

import android.view.View;

import com.bratebex.listen.model.search.SearchType;

public final class SearchTabClickListener implements View.OnClickListener 
{
	public final SearchResultsFragment owner;
	
	public SearchTabClickListener(SearchResultsFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view)
	{
		if (owner.searchType == SearchType.ALL) {
			SearchType searchType = (SearchType) view.getTag();
			//
			// Select the matching search tab
			SearchFragment searchFragment = SearchFragment.instance;
			switch (searchType) {
				case ALL:
					searchFragment.pager.setCurrentItem(0);
					break;
				case STATIONS:
					searchFragment.pager.setCurrentItem(1);
					break;
				case PODCASTS:
					searchFragment.pager.setCurrentItem(2);
					break;
				case SHOWS:
					searchFragment.pager.setCurrentItem(3);
					break;
				default:
					break;
			}
		}
	}
}
