/*
 * Mutable holder for interactive creative file fields, each nullable and null by default.
 */
package com.ad.core.adFetcher.model

data class InteractiveCreativeFile @JvmOverloads constructor(
    var value: String? = null,

    var type: String? = null,

    var apiFramework: String? = null,

    var variableDuration: Boolean? = null,

    override var xmlString: String? = null
): VastDataClassInterface
