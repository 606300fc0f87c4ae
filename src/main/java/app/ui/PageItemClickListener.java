/*
 * Opens a tapped show from search results. Adults-only shows go first to an age gate activity with
 * the show title, unless the "AgeOver18" setting is true, and the result returns to the owner
 * under request code 1239. Any other show opens in an AudiblesFragment with autoLoad off.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.model.PageItem;

public final class PageItemClickListener  implements View.OnClickListener 
{
	public final SearchResultsFragment owner;
	
	public PageItemClickListener(SearchResultsFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view)
	{
		PageItem item = (PageItem) view.getTag();
		if (item.show.isAdultsOnly()
				&& !owner.application.settings.getBoolean("AgeOver18")) {
			Intent intent = new Intent(owner.getActivity(), AgeGateActivity.class);
			intent.putExtra("showName", item.show.getTitle());
			owner.startActivityForResult(intent, 1239);
		} else {
			AudiblesFragment aF = AudiblesFragment.newInstance();
			aF.autoLoad = false;
			aF.setShow(item.show);
			owner.showFragment(aF, false);
		}
	}
}
