package com.ad.core.video

import android.view.View

/**
 * Holds the [View], [AdVideoFriendlyObstructionPurpose] (and [detailedReason] as well) of a friendly obstruction
 * placed over an [AdVideoView]
 */
data class AdVideoFriendlyObstruction(
    val view: View,
    var purpose: AdVideoFriendlyObstructionPurpose,
    var detailedReason: String? = null
)
