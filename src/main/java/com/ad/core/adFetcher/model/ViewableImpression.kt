/*
 * Holds a viewable-impression element: three string lists for viewable, not viewable and
 * undetermined, an optional id, and the raw XML text, compared and hashed by all five fields.
 */
package com.ad.core.adFetcher.model

data class ViewableImpression(
    var viewable: MutableList<String> = mutableListOf(),
    var notViewable: MutableList<String> = mutableListOf(),
    var viewUndetermined: MutableList<String> = mutableListOf(),
    var viewableImpressionId: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface {
    override fun toString(): String {
        return "ViewableImpression(viewable=$viewable, notViewable=$notViewable, viewUndetermined=$viewUndetermined, viewableImpressionId=$viewableImpressionId, xmlString=$xmlString)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewableImpression) return false
        // Lists compare by content and order, so the same entries in a different order make two
        // instances unequal.
        if (viewable != other.viewable) return false
        if (notViewable != other.notViewable) return false
        if (viewUndetermined != other.viewUndetermined) return false
        if (viewableImpressionId != other.viewableImpressionId) return false
        if (xmlString != other.xmlString) return false
        return true
    }

    /**
     * All fields feed the hash, so adding to a list after using the object as a map key or set
     * entry changes its hash.
     */
    override fun hashCode(): Int {
        var result = viewable.hashCode()
        result = 31 * result + notViewable.hashCode()
        result = 31 * result + viewUndetermined.hashCode()
        result = 31 * result + (viewableImpressionId?.hashCode() ?: 0)
        result = 31 * result + (xmlString?.hashCode() ?: 0)
        return result
    }
}
