/*
 * Wraps AdDataForModules and derives values from its first "AdServer" extension: the position in
 * seconds and the companion zone id lazily, and adContext at construction. Equality and hashing
 * use adData only, so instances whose uri or hasUri differ still compare equal.
 */
package com.obleno.obfuscated.v

import android.net.Uri
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.common.extension.parseToDurationInDouble

class PodcastAdData(val adData: AdDataForModules) {

    var uri: Uri? = null
    var hasUri = false

    override fun toString(): String {
        return "PodcastAdData(adData=$adData)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is PodcastAdData && adData == other.adData) return true

        return false
    }

    override fun hashCode(): Int {
        return adData.hashCode()
    }

    val adServerExtension by lazy {
        adData.extensions
            .firstOrNull {
                it.type == "AdServer"
            }
    }

    val positionInSeconds by lazy {
        adServerExtension?.position?.parseToDurationInDouble()
    }

    /**
     * This is not lazy, so constructing the object forces adServerExtension at once.
     */
    val adContext = adServerExtension?.adContext
    val companionZoneId by lazy { adServerExtension?.companionZoneId }
}
