package com.ad.core.streaming

import com.obleno.common.AdPlayer

/**
 * Built only through Builder, which keeps dvrEnabled and enqueueEnabled from both being true.
 */
class AdManagerStreamingSettings private constructor(
    /**
     * Contains the instance of ad player.
     * */
    val adPlayerInstance: AdPlayer?,

    /**
     * If set to true, enqueue functionality is enabled.
     * */
    val enqueueEnabled: Boolean,

    /**
     * Video view id used in video playback.
     * */
    val videoViewId: Int?,

    /**
     * If set to true, dvr functionality is enabled.
     * */
    val dvrEnabled: Boolean
) {

    /**
     * Setters are private so values change only through the chaining methods below.
     */
    class Builder {
        var videoViewId: Int? = null
            private set
        var adPlayerInstance: AdPlayer? = null
            private set
        var enqueueEnabled = false
            private set
        var dvrEnabled = false
            private set

        /**
         * Sets the desired ad player to be used by AdManager internally.
         * @param adsPlayerInstance: AdPlayer instance that you wish to be used for audio playback.
         * */
        fun adPlayerInstance(adsPlayerInstance: AdPlayer): Builder {
            adPlayerInstance = adsPlayerInstance
            return this
        }

        fun videoViewId(vid: Int): Builder {
            videoViewId = vid
            return this
        }

        /**
         * Enables or disables manual enqueue of ad breaks.
         * @param enqueueEnabled: Makes ad breaks manually enqueued.
         * */
        fun enqueueEnabled(enqueueEnabled: Boolean): Builder {
            // Has no effect once dvr is enabled, because build() forces enqueue off in that case.
            this.enqueueEnabled = enqueueEnabled
            return this
        }

        /**
         * Enables or disables the DVR functionality; enabling it disables enqueue.
         * @param dvrEnabled: Turns the dvr functionality on or off.
         * */
        fun dvrEnabled(dvrEnabled: Boolean): Builder {
            this.dvrEnabled = dvrEnabled
            if (dvrEnabled) {
                println("AdManagerStreamingSettings: enqueue is disabled automatically when dvr functionality is enabled")
                // Clears enqueue now, though a later enqueueEnabled(true) call can set it again;
                // build() still overrides it.
                this.enqueueEnabled = false
            }
            return this
        }

        fun build(): AdManagerStreamingSettings {
            // Enqueue is forced false whenever dvr is on, whatever order the setters were called
            // in.
            return AdManagerStreamingSettings(adPlayerInstance, if (dvrEnabled) false else enqueueEnabled, videoViewId, dvrEnabled)
        }
    }

    /**
     * dvrEnabled is not included in this output.
     */
    override fun toString(): String {
        return "AdManagerStreamingSettings (" +
                "adPlayerInstance = $adPlayerInstance, " +
                "enqueueEnabled = $enqueueEnabled, " +
                "videoViewId = $videoViewId)"
    }
}
