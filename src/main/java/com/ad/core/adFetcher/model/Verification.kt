package com.ad.core.adFetcher.model

/**
 * VAST element "Verification" (under AdVerifications): a measurement vendor's script.
 */
data class Verification @JvmOverloads constructor(
    var vendor: String? = null,
    var javaScriptResources: List<JavaScriptResource>? = null,
    var verificationParameters: String? = null,
    var trackingEvents: List<TrackingVerification>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
