package com.ad.core.adFetcher.model

/**
 * Every field is nullable and defaults to null, so a missing cdata or attribute stays null rather
 * than turning into a default value.
 */
data class AdParameters @JvmOverloads constructor(

        /**
         *cdata, Optional. An optional section that supports passing any creative-specific parameters to the creative at run-time.
         */
        var value: String? = null,

        /**
         *Attribute. Boolean, Optional. Specifies whether the XML document is encoded (not whether cdata is used).
         */
        var xmlEncoded: Boolean? = null,

        /**
         * xml source dump
         */
        override var xmlString: String? = null

) : VastDataClassInterface
