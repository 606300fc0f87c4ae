package com.obleno.obfuscated.useragent

import com.obleno.common.AdPlayer
import com.obleno.common.Utils

/**
 * The [CLIENTUA] value: the player's name and version, then the SDK's.
 */
class UserAgentProvider {
    companion object {
        fun forPlayer(adPlayer: AdPlayer?): String? {
            val sdkVersion = Utils.getBuildVersionName("com.obleno.sdk.BuildConfig")
                ?: Utils.getBuildVersionName("com.ad.core.BuildConfig") ?: "unknown"
            val player = adPlayer?.let { "${it.name ?: "unknown"}/${it.version ?: "unknown"} " } ?: ""
            return "${player}ObSDK/$sdkVersion"
        }
    }
}
