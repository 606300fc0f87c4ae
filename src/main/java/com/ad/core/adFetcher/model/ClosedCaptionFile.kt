/*
 * Mutable caption entry with value, type and language strings; any argument left out stays null.
 */
package com.ad.core.adFetcher.model

data class ClosedCaptionFile @JvmOverloads constructor(
	var value: String? = null,
	var type: String? = null,
	var language: String? = null,
	override var xmlString: String? = null
) : VastDataClassInterface
