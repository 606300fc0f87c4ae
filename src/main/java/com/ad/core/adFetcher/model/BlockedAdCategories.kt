/*
 * Mutable holder for authority and value strings; every constructor argument can be omitted and
 * then stays null.
 */
package com.ad.core.adFetcher.model

data class BlockedAdCategories @JvmOverloads constructor(
	var authority: String? = null,
	var value: String? = null,
	override var xmlString: String? = null
) : VastDataClassInterface
