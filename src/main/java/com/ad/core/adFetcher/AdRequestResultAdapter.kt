package com.ad.core.adFetcher

/**
 * Forwards ad results: the error is dropped when ads were received, the raw responses when they were not.
 */
class AdRequestResultAdapter(private val callback: (List<*>?, Map<*, *>?, Error?, String?) -> Unit) : (List<*>?, Map<*, *>?, Error?, Pair<String, *>?) -> Unit {
    /**
     * When ads is non-null, rawResponses pass through and any error is dropped. Otherwise both ads
     * and raw responses go out as null with the error. Only the pair's key is forwarded.
     */
    override fun invoke(ads: List<*>?, rawResponses: Map<*, *>?, error: Error?, pair: Pair<String, *>?) {
        if (ads != null) {
            callback(ads, rawResponses, null, pair?.first)
        } else {
            callback(null, null, error, pair?.first)
        }
    }
}
