package com.obleno.obfuscated.podcast

import kotlinx.coroutines.CoroutineScope

// Reapplies the player's current volume (100 when there is no player) to the ad break.
class AdBreakVolumeCoroutine(private val manager: AdPodcastBreakManager) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val adPlayer = manager.adPlayer
        val vol = if (adPlayer != null) {
            adPlayer.volume.toFloat()
        } else {
            100f
        }

        // The player volume is passed as the new level and the manager's stored volume as the
        // previous one.
        manager.handleVolumeChange(manager, vol, manager.volume)
    }
}
