package com.ad.core.adFetcher.model

/**
 * VAST element “Ad” describes all the necessary elements to playback an ad as well as tracking elements.
 */
data class Ad @JvmOverloads constructor(

        /**
         * Attribute. String, Optional. The ad’s identifier
         */
        var id: String? = null,

        /**
         * Attribute. Integer, Optional. The sequence in which the ad should be displayed in a pod, starting with 1.
         */
        var sequence: Int? = -1,

        /**
         * Custom SDK Attribute. Boolean, Optional. If an ad should be indicated as conditional (including during serialization).
         */
        var conditionalAd: Boolean? = false,

        /**
         * Custom SDK Attribute. String, Optional. The ad’s type.
         */
        var adType: String? = null,

        /**
         * Element. InLine, Optional. Tag containing the VAST information.
         */
        var inLine: InLine? = null,

        /**
         * Element. Wrapper, Optional. Tag containing the VAST information.
         */
        var wrapper: Wrapper? = null,

        /**
         * xml source dump
         */
        override var xmlString: String? = null

) : VastDataClassInterface {

    /**
     * Ad type.
     */
    enum class AdType(val rawValue: String) {

        /** Video ads. */
        VIDEO("video"),

        /** Audio ads. */
        AUDIO("audio"),

        /** Hybrid ads. */
        HYBRID("hybrid");

    }

    /**
     * Matches ignoring case and surrounding whitespace, so " Audio " gives AUDIO. A null, empty or
     * unknown adType gives null rather than throwing.
     */
    fun adTypeEnumValue(): AdType? {
        adType?.let {
            AdType.values().forEach { adType ->
                if (adType.rawValue.equals(it.trim(), true)) {
                    return adType
                }
            }
        }
        return null
    }
}
