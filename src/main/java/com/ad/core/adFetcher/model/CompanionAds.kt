/*
 * Pairs a required string with a nullable CompanionVast list; the generated copy() shares that
 * list, not a new one.
 */
package com.ad.core.adFetcher.model

data class CompanionAds @JvmOverloads constructor(
	var required: String? = null,
	var companionList: List<CompanionVast>? = null,
	override var xmlString: String? = null
) : VastDataClassInterface
