package com.ad.core.adFetcher.model

/**
 * Represents an Extension element in a VAST document.
 *
 * @property type Optional type attribute identifying the extension provider or purpose.
 * @property value String value contained within the extension. Defaults to an empty string.
 * @property adVerifications List of Verification providers for the extension.
 * @property adContext Optional context information for the extension's ad.
 * @property position Optional position information for the extension's ad.
 * @property companionZoneId Optional ID of the companion zone for the extension.
 * @property xmlString The original XML string for this extension if available.
 */
public data class VastExtension @JvmOverloads constructor(
    var type: String? = null,
    var value: String = "",
    var adVerifications: List<Verification>? = null,
    var adContext: String? = null,
    var position: String? = null,
    var companionZoneId: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface {

    /**
     * Lists every constructor property, including the full raw XML, so output can be long for
     * large extensions.
     */
    public override fun toString(): String {
        return "VastExtension(type=$type, value=$value, adVerifications=$adVerifications, adContext=$adContext, position=$position, companionZoneId=$companionZoneId, xmlString=$xmlString)"
    }
}
