/*
 * Handles a tap on an on-demand episode in search results and starts or restarts its playback.
 * Premium-only episodes open the premium page for non-premium users, and expired episodes do
 * nothing. Otherwise any live stream is stopped first. An episode that is already current and
 * playing is replayed; any other becomes a one-item playlist that resumes near its saved position.
 */
package app.ui;

import android.view.View;

import analytics2.AnalyticsTracker;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.renvolia.framework.player.OnDemandInfo;

public final class OnDemandClickListener implements View.OnClickListener 
{
	public final SearchResultsFragment owner;
	
	public OnDemandClickListener(SearchResultsFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view)
	{
		AudibleOnDemandItem show = (AudibleOnDemandItem) view.getTag();
		
		//
		// Review episode playback -----------------------------//
		//
		show.toString();
		if (!owner.application.isPremiumUser() && show.isPremiumOnly) {
			owner.application.showsFeed.getShowItemByName(show.show);
			owner.showPremiumPageFromMenu();
		} else if (!show.isExpired()) {
			//
			// Stop live stream
			//
			if (owner.application.isStreamingPlaying()) {
				owner.application.stopPlayer();
			}
			
			//
			// Check replay or new podcast
			if (!owner.application.isCurrentItem(show)) {
				view.performHapticFeedback(1);
			}
			// Replay analytics are logged only when isOnDemandPlaying2() also reports true after
			// replay().
			if (owner.application.isCurrentItem(show) && owner.application.isOnDemandPlaying()) {
				owner.application.replay();
				//
				// Analytics
				if (owner.application.isOnDemandPlaying2()) {
					AnalyticsTracker.getInstance().logEvent("queue", "play", show.getAnalyticsId(), 0);

					String category = "AppSearchShowEpisode";
					// Podcast episodes are logged under a separate search category from show
					// episodes.
					if (show.type.equals("podcast_episode")) {
						category = "AppSearchPodcastEpisode";
					}
					AnalyticsTracker.getInstance().logEvent("Search", "play", category, 0);
				}
			} else {
				//
				// Analytics
				AnalyticsTracker.getInstance().logEvent("queue", "play", show.getAnalyticsId(), 0);

				String category = "AppSearchShowEpisode";
				if (show.type.equals("podcast_episode")) {
					category = "AppSearchPodcastEpisode";
				}
				AnalyticsTracker.getInstance().logEvent("Search", "play", category, 0);

				//
				// Reset & stop playback
				owner.application.stopPlayback();
				//
				// Start playback
				// Set list
				owner.application.onDemandPlaylist.clear();
				// The shared playlist is replaced by this single episode at index 0 before it is
				// handed to setOnDemandPlaylist.
				owner.application.onDemandPlaylist.add(show);
				owner.application.playlistIndex = 0;
				owner.showSideMenu();
				//
				owner.application.setOnDemandPlaylist(owner.application.onDemandPlaylist, 0);
				
				//
				// Resume latest play time
				int playTime = 0;
				OnDemandInfo info = owner.application.findOnDemandInfo(show.id);
				if (null != info) {
					long pos = info.position;
					// Step back 15s, unless that lands in the last 15s
					if (pos > 15 * 1000) {
						pos -= 15 * 1000;
						long dur = info.duration - 15 * 1000;
						if (pos <= dur) {
							playTime = (int)pos;
						}
					}
				}
				owner.application.resumeAt(playTime);
			}
		}
	}
}
