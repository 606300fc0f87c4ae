/*
 * One row of a list page: type says which row to draw, and the constructor that was used says
 * which payload field is set. The remaining payload fields stay null or 0. column defaults to full
 * width, and only the ShowItem constructor sets it.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.model.search.SearchType;
import com.bratebex.listen.model.video.VideoEventItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PageItem {

	/**
	 * Column codes are 0 for left, 1 for right and 2 for full width, which is the default.
	 */
	public static final int COLUMN_FULL_WIDTH = 2;
	public static final int COLUMN_LEFT = 0;
	public static final int COLUMN_RIGHT = 1;
	
	public PageItemType type;
	public int column = COLUMN_FULL_WIDTH;
	public ShowItem show;
	public AudibleItem audible;
	public String title;
	public String buttonTitle;
	public ArrayList<Integer> seasonNumbers;
	public StationListItem station;
	public BlockItem block;
	public ArrayList<PageItem> highlightedItems = null;
	public AudibleOnDemandItem onDemand;
	public TracklistItem track;
	public PremiumBenefitItem premiumBenefit;
	public com.revenuecat.purchases.Package premiumPackage;
	public int noOfSubsciptions = 0;
	public int color = 0;
	public VideoEventItem videoEventItem;
	public List<VideoEventItem> videoEventItems = null;
	public SearchType searchType;

	public PageItem(PageItemType type) {
		this.type = type;
	}

	public PageItem(PageItemType type, PremiumBenefitItem premiumBenefit) {
		this.type = type;
		this.premiumBenefit = premiumBenefit;
	}

	public PageItem(PageItemType type, ShowItem show) {
		this.type = type;
		this.show = show;
	}

	public PageItem(PageItemType type, ShowItem show, int column) {
		this.type = type;
		this.show = show;
		this.column = column;
	}

	/**
	 * The boolean is ignored, but without it this constructor and the ArrayList<Integer> one would
	 * have the same erasure and would not compile together.
	 */
	public PageItem(PageItemType type, ArrayList<PageItem> highlightedItems, boolean title) {
		this.type = type;
		this.highlightedItems = highlightedItems;
	}

	public PageItem(PageItemType type, VideoEventItem video) {
		this.type = type;
		this.videoEventItem = video;
	}

	public PageItem(PageItemType type, List<VideoEventItem> videoEventItems) {
		this.type = type;
		this.videoEventItems = videoEventItems;
	}

	public PageItem(PageItemType type, AudibleOnDemandItem onDemand) {
		this.type = type;
		this.onDemand = onDemand;
	}

	public PageItem(PageItemType type, TracklistItem track) {
		this.type = type;
		this.track = track;
	}

	public PageItem(PageItemType type, com.revenuecat.purchases.Package premiumPackage) {
		this.type = type;
		this.premiumPackage = premiumPackage;
	}

	public PageItem(PageItemType type, AudibleItem audible) {
		this.type = type;
		this.audible = audible;
	}

	public PageItem(PageItemType type, ArrayList<Integer> seasonNumbers) {
		this.type = type;
		this.seasonNumbers = seasonNumbers;
	}

	public PageItem(PageItemType type, String title) {
		this.type = type;
		this.title = title;
	}

	public PageItem(PageItemType type, int noOfSubsciptions) {
		this.type = type;
		this.noOfSubsciptions = noOfSubsciptions;
	}
	
	public PageItem(PageItemType type, String title, SearchType searchType) {
		this.type = type;
		this.title = title;
		this.searchType = searchType;
	}

	public PageItem(PageItemType type, String title, int color) {
		this.type = type;
		this.title = title;
		this.color = color;
	}

	public PageItem(PageItemType type, String title, String buttonTitle) {
		this.type = type;
		this.title = title;
		this.buttonTitle = buttonTitle;
	}

	public PageItem(PageItemType type, StationListItem station) {
		this.type = type;
		this.station = station;
	}

	public PageItem(PageItemType type, BlockItem block) {
		this.type = type;
		this.block = block;
	}

	/**
	 * Compares type, column and most payloads, but not color, videoEventItem, videoEventItems,
	 * premiumPackage or searchType. Rows that differ only in those fields count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PageItem that = (PageItem) o;
		return column == that.column &&
				type == that.type &&
				Objects.equals(title, that.title) &&
				Objects.equals(show, that.show) &&
				Objects.equals(audible, that.audible) &&
				Objects.equals(seasonNumbers, that.seasonNumbers) &&
				Objects.equals(buttonTitle, that.buttonTitle) &&
				Objects.equals(station, that.station) &&
				Objects.equals(block, that.block) &&
				Objects.equals(highlightedItems, that.highlightedItems) &&
				Objects.equals(onDemand, that.onDemand) &&
				Objects.equals(track, that.track) &&
				Objects.equals(premiumBenefit, that.premiumBenefit) &&
				Objects.equals(noOfSubsciptions, that.noOfSubsciptions);
	}

	/**
	 * Hashes a subset of the fields that equals compares, so equal rows always get equal hashes.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(type, title, show, audible, seasonNumbers, buttonTitle, station, block, column, highlightedItems, onDemand);
	}

	/**
	 * Reports only the type, under the label "PageItemType".
	 */
	@Override
	public String toString() {
		return "PageItemType{" +
				"type=" + type.name() +
				'}';
	}
}
