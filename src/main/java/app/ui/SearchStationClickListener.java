/*
 * Handles a tap on a station in search results. When it is the station already loaded, matched by
 * its "name" root attribute, the tap controls playback. Otherwise premium stations send
 * non-premium users to the premium page, and any other station is switched to through the owner's
 * activityListener and logged.
 */
package app.ui;

import android.view.View;

import analytics2.AnalyticsTracker;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.renvolia.framework.player.StreamingApplication;

public final class SearchStationClickListener implements View.OnClickListener 
{
	public final SearchResultsFragment owner;
	
	public SearchStationClickListener(SearchResultsFragment owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view)
	{
		view.performHapticFeedback(1);

		StationListItem station = (StationListItem) view.getTag();
		StationItem currentStation = owner.application.currentStation;
		if (currentStation != null && currentStation.getRootAttribute("name").equals(station.stationName)) {
			//
			// Tapped station is the current one: control its playback
			ListenMainApplication app = owner.application;
			StreamingApplication.PlayerState state = app.playerState;
			// While playing, HLS streams toggle to paused and other streams stop; a paused stream
			// is resumed and logged as a search play, and any other state starts playback.
			if (state == StreamingApplication.PlayerState.PLAYING) {
				if (StationManager.getInstance().isHls()) {
					owner.application.togglePause();
				} else {
					owner.application.stopPlayer();
				}
			} else if (state == StreamingApplication.PlayerState.PAUSED) {
				app.togglePause();
				AnalyticsTracker.getInstance().logEvent("Search", "play", "AppsSearchStation", 0L);
			} else {
				app.play();
			}
		} else if (station.isPremium() && !owner.application.isPremiumUser()) {
			owner.showPremiumPage();
		} else {
			StationItem stationItem = owner.application.initFeed.getRootStationByName(station.stationName);
			if (null != owner.activityListener) {
				owner.activityListener.changeStation(stationItem, null);
			}
			AnalyticsTracker.getInstance().logEvent("Search", "play", "AppsSearchStation", 0L);
		}
	}
}
