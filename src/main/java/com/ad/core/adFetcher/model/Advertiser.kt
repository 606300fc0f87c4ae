package com.ad.core.adFetcher.model

/**
 * Both value and advertiserId may be null independently, and the raw XML is kept alongside them.
 */
data class Advertiser @JvmOverloads constructor(

        /**
         * cdata, Optional. The name of the advertiser.
         */
        var value: String? = null,

        /**
         * An optional string to represent the advertiser identifier.
         */
        var advertiserId: String? = null,

        /**
         * xml source dump
         */
        override var xmlString: String? = null

) : VastDataClassInterface
