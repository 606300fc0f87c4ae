/*
 * Mutable holder for JavaScript resource fields; value defaults to an empty string, the rest to
 * null.
 */
package com.ad.core.adFetcher.model

data class JavaScriptResource @JvmOverloads constructor(
    var apiFramework: String? = null,

    var browserOptional: Boolean? = null,

    var value: String = "",

    override var xmlString: String? = null
): VastDataClassInterface
