/*
 * Enumerates sort orders, each holding a language string key, and hands out comparators for three
 * kinds of list items by matching that key. Audible on-demand items sort by publish date, added
 * order or expiry; shows sort by latest episode date or by title; tracklist items sort by start
 * time whichever constant is used.
 */
package com.bratebex.listen.model;

import java.util.Comparator;

public enum Sort
{
	NEW_ACTIVITY("sort_activity"),
	AZ("sort_az"),
	ADDED("sort_added"),
	PUBLISHED("sort_published"),
	EXPIRY("sort_expiry"),
	TRACK_PLAYED("track_played");

	private String languageStringName;

	Sort(String languageStringName)
	{
		this.languageStringName = languageStringName;
	}

	/**
	 * Chooses by key: PUBLISHED and ADDED get their own comparators, and every other constant, not
	 * only EXPIRY, falls through to the expiry order.
	 */
	public Comparator<AudibleOnDemandItem> getAudibleComparator()
	{
		if (languageStringName.equals("sort_published"))
			return new AudiblePublishedComparator();
		else if (languageStringName.equals("sort_added"))
			return new AudibleAddedComparator();
		else
			return new AudibleExpiryComparator();
	}

	/**
	 * Only NEW_ACTIVITY gets the activity order; all other constants, AZ included, sort shows by
	 * title.
	 */
	public Comparator<ShowItem> getComparator()
	{
		if (languageStringName.equals("sort_activity"))
			return new ShowNewActivityComparator();
		else
			return new ShowAZComparator();
	}

	public String getLanguageStringName()
	{
		return languageStringName;
	}

	public Comparator<TracklistItem> getTrackComparator()
	{
		return new TrackTimeComparator();
	}

	public class AudibleAddedComparator implements Comparator<AudibleOnDemandItem>
	{
		@Override
		public int compare(AudibleOnDemandItem o1, AudibleOnDemandItem o2)
		{
			// Higher order comes first: o1.order 3 and o2.order 5 give 2, so the item with 5 is
			// placed before the one with 3.
			return o2.order - o1.order;
		}
	}

	public class AudibleExpiryComparator implements Comparator<AudibleOnDemandItem>
	{
		@Override
		public int compare(AudibleOnDemandItem o1, AudibleOnDemandItem o2)
		{
			// Ascending, so the soonest expiry comes first.
			return o1.getExpiryDate().compareTo(o2.getExpiryDate());
		}
	}

	public class AudiblePublishedComparator implements Comparator<AudibleOnDemandItem>
	{
		@Override
		public int compare(AudibleOnDemandItem o1, AudibleOnDemandItem o2)
		{
			// Arguments are swapped, so the newest publish time comes first.
			return Long.compare(o2.getPubDateMs(), o1.getPubDateMs());
		}
	}

	public class ShowAZComparator implements Comparator<ShowItem>
	{
		@Override
		public int compare(ShowItem o1, ShowItem o2)
		{
			// Lowercasing and trimming both titles makes " abc" and "ABC" compare as equal.
			return o1.title.toLowerCase().trim().compareTo(o2.title.toLowerCase().trim());
		}
	}

	public class ShowNewActivityComparator implements Comparator<ShowItem>
	{
		@Override
		public int compare(ShowItem o1, ShowItem o2)
		{
			try
			{
				// Newest last-episode date first; any exception thrown while comparing makes the
				// pair compare as equal (0) instead of ending the sort.
				return o2.getLastEpisodePublishedDate().compareTo(o1.getLastEpisodePublishedDate());
			}
			catch (Exception e)
			{
				return 0;
			}
		}
	}

	public class TrackTimeComparator implements Comparator<TracklistItem>
	{
		@Override
		public int compare(TracklistItem o1, TracklistItem o2)
		{
			// Latest start first. The start times are compared as longs for any gap between them.
			return Long.compare(o2.startPositionMs, o1.startPositionMs);
		}
	}
}
