/*
 * Holds three Android ad unit id strings, each null until assigned.
 */
package com.bratebex.listen.model;

public class AdCallItem {
	public String appAndroidInterstitialAdId 		= null;
	public String appAndroidBannerAdId 				= null;
	public String appAndroidTransitionalAdId 		= null;

	
}
