package com.ad.core.adManager

import com.ad.core.cache.AssetQuality
import com.ad.core.cache.CachePolicy
import com.obleno.common.AdPlayer

/**
 * Settings of a client-side ad manager; unset values keep the manager's defaults.
 */
class AdManagerSettings @JvmOverloads constructor(
    val adPlayerInstance: AdPlayer? = null,
    val cachePolicy: Set<CachePolicy>? = null,
    val assetQuality: AssetQuality? = null,
    val enqueueEnabled: Boolean? = null,
    val videoViewId: Int? = null
)
