/*
 * Holds a survey string that defaults to empty rather than null, and an optional type.
 */
package com.ad.core.adFetcher.model

data class Survey @JvmOverloads constructor(
    var value: String = "",
    var type: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
