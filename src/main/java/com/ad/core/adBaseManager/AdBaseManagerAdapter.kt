package com.ad.core.adBaseManager

import com.ad.core.adFetcher.model.Tracking
import com.obleno.common.macro.VASTErrorCode

/**
 * Lets the integrator add its own URLs to each report an ad manager fires.
 */
interface AdBaseManagerAdapter {
    fun urlsForError(vastErrorCode: VASTErrorCode, adBaseManager: AdBaseManager, ad: AdData): List<String>?
    fun urlsForImpression(adBaseManager: AdBaseManager, ad: AdData): List<String>?
    fun urlsForNoAd(adBaseManager: AdBaseManager, noAdUrlString: String): List<String>?
    fun urlsForTracking(eventType: Tracking.EventType, adBaseManager: AdBaseManager, ad: AdData): List<String>?
    fun urlsForVideoClickTracking(adBaseManager: AdBaseManager, ad: AdData): List<String>?
    fun urlsForCompanionClickTracking(adBaseManager: AdBaseManager, ad: AdData): List<String>?
}
