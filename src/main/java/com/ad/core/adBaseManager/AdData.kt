package com.ad.core.adBaseManager

import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.CreativeExtension
import com.ad.core.adFetcher.model.Pricing
import com.ad.core.adFetcher.model.VastExtension

/**
 * The public data of one ad.
 */
interface AdData {
    var id: String?
    val adFormat: AdFormat
    val pricing: Pricing?
    val extensions: List<VastExtension>
    val creativeExtensions: List<CreativeExtension>
    val duration: Double?
    val mediaUrlString: String?
    val skipOffset: Double?
    val width: Int?
    val height: Int?
    val adParameters: AdParameters?
    val allCompanions: List<CompanionVast>
    var hasCompanion: Boolean
}
