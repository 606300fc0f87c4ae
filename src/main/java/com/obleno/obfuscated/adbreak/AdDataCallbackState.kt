package com.obleno.obfuscated.adbreak

import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.streaming.AdStreamManager

/**
 * What an ad fetch of a stream ad break needs once it answers: the detected ad's id and timing,
 * the stream manager it belongs to and the placeholder ad to play when the fetch gives none.
 */
internal class AdDataCallbackState(
    val adId: String?,
    val owner: AdStreamManager,
    val startPosition: Double?,
    val startTime: Long?,
    val adData: AdDataImpl
)
