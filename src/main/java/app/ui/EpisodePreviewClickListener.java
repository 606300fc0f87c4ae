/*
 * Opens an episode preview dialog for a tapped search result. The row's tag supplies the episode,
 * and the show is looked up in the shows feed by the episode's show name. The owner's
 * selectListener is passed on for the dialog's buttons.
 */
package app.ui;

import android.view.View;

import com.bratebex.listen.model.AudibleOnDemandItem;

import java.util.Objects;

public final class EpisodePreviewClickListener implements View.OnClickListener 
{
	public final SearchResultsFragment owner;
	
	public EpisodePreviewClickListener(SearchResultsFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view)
	{
		EpisodePreviewFragment epi = new EpisodePreviewFragment();
		epi.episode = (AudibleOnDemandItem) view.getTag();
		Objects.toString(epi.episode);
		epi.showItem = owner.application.showsFeed.getShowItemByName(epi.episode.getShow());
		epi.buttonClickListener = owner.selectListener;
		epi.show(owner.getParentFragmentManager(), "EpisodePreviewDialog");
	}
	
}
