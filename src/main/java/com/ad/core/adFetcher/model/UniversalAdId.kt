package com.ad.core.adFetcher.model

/**
 * Represents a universal ad identifier in a VAST document.
 *
 * This data class encapsulates an ad ID as defined by the UniversalAdId element in VAST,
 * including the ID value and the associated registry. When no specific information is
 * available, default "unknown" values are used.
 *
 * @property value The actual ID value. Defaults to [UNIVERSAL_AD_ID_UNKNOWN].
 * @property idRegistry The registry that defines the ID format. Defaults to [ID_REGISTRY_UNKNOWN].
 * @property xmlString The original XML string for this ad ID if available.
 */
public data class UniversalAdId @JvmOverloads constructor(
    var value: String = UNIVERSAL_AD_ID_UNKNOWN,
    var idRegistry: String = ID_REGISTRY_UNKNOWN,
    override var xmlString: String? = null
) : VastDataClassInterface {

    /**
     * Overridden explicitly, yet the output matches the data class form: all three constructor
     * properties, in declaration order.
     */
    public override fun toString(): String {
        return "UniversalAdId(value=$value, idRegistry=$idRegistry, xmlString=$xmlString)"
    }

    /**
     * Both defaults are the same literal, so an unknown value cannot be told apart from an unknown
     * registry by content alone.
     */
    public companion object {
        /**
         * Default value used when universal ad ID information is not available.
         */
        public const val UNIVERSAL_AD_ID_UNKNOWN: String = "unknown"

        /**
         * Default registry value used when registry information is not available.
         */
        public const val ID_REGISTRY_UNKNOWN: String = "unknown"
    }
}
