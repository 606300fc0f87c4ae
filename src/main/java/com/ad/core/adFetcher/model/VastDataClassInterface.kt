package com.ad.core.adFetcher.model

/**
 * General interface that all VAST data classes implement.
 * This provides a contract for accessing the original XML string
 * that was used to create the data class.
 *
 * @property xmlString The original XML string from which the data class was constructed.
 *                    Can be null if no XML source was provided.
 */
public interface VastDataClassInterface {
    /**
     * Nullable so implementations can be built without any XML source, as every data class here
     * defaults it to null.
     */
    public val xmlString: String?
}
