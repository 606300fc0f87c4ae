/*
 * Pairs an event name with a value string, and all three fields default to null.
 */
package com.ad.core.adFetcher.model

data class TrackingVerification @JvmOverloads constructor(
        var event: String? = null,
        var value: String? = null,
        override var xmlString: String? = null
) : VastDataClassInterface
