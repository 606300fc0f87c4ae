/*
 * Mutable holder for id and value; @JvmOverloads gives Java constructors taking zero to three
 * leading arguments.
 */
package com.ad.core.adFetcher.model

data class ClickThrough @JvmOverloads constructor(
	var id: String? = null,
	var value: String? = null,
	override var xmlString: String? = null
) : VastDataClassInterface
