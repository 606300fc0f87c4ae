package com.ad.core.podcast

import com.obleno.common.AdPlayer

/**
 * Settings of a podcast manager: the player it plays with (its own ExoPlayer one when null) and
 * the conditions its downloads wait for.
 */
class AdPodcastManagerSettings private constructor(
    val adPlayerInstance: AdPlayer?,
    val conditions: List<DownloadCondition>?
) {
    class Builder {
        var adPlayerInstance: AdPlayer? = null
            private set
        var conditions: List<DownloadCondition>? = null
            private set

        fun adPlayerInstance(adPlayer: AdPlayer): Builder {
            adPlayerInstance = adPlayer
            return this
        }

        fun conditions(conditions: List<DownloadCondition>): Builder {
            this.conditions = conditions
            return this
        }

        fun build(): AdPodcastManagerSettings = AdPodcastManagerSettings(adPlayerInstance, conditions)
    }
}
