package com.ad.core.adFetcher.model

/**
 * Although the value is documented as required, it defaults to null, so callers must handle a
 * missing ad server name.
 */
data class AdSystem @JvmOverloads constructor(

        /**
         *cdata, Required. The value attribute should contain the name of the ad server (network) and optionally a network id (nid).
         */
        var value: String? = null,

        /**
         *Attribute. String, Optional. The value attribute may contain the version of ad server technology that serves the ad.
         */
        var version: String? = null,

        /**
         * xml source dump
         */
        override var xmlString: String? = null

) : VastDataClassInterface
