/*
 * Forwards a player-state change to the OMSDK media events of a tracker session, and runs as a
 * suspend function that takes a CoroutineScope. Before the session starts the state is queued in
 * pendingPlayerStates, and after it finishes the state is dropped. During an active session a
 * repeat of the current state is skipped. Otherwise the event is sent and currentState is updated,
 * so the next call compares against it.
 */
package com.obleno.obfuscated.omsdk2

import com.obleno.common.log.DefaultLogger
import com.obleno.common.video.AdVideoState
import com.iab.omid.library.standin.adsession.media.PlayerState
import f6.OmsdkVideoTracker
import kotlinx.coroutines.CoroutineScope

internal class PlayerStateChangeCoroutine(
    private val session: OmsdkVideoTracker,
    private val playerState: PlayerState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!session.isSessionStarted && !session.isSessionFinished) {
            DefaultLogger.i(
                "OmsdkTracker",
                "processPlayerState(): Adding pending state $playerState since ad Session is NOT started yet"
            )
            session.pendingPlayerStates.add(playerState)
            return
        }

        // Reached only when the session has finished, whether or not it ever started.
        if (!session.isSessionStarted || session.isSessionFinished) {
            DefaultLogger.d(
                "OmsdkTracker",
                "Dropping PlayerState: $playerState as the ad session is finished"
            )
            return
        }

        val lastState = session.currentState?.let { OmsdkVideoTracker.toPlayerState(it) }
        // A null currentState gives a null lastState, which never equals a PlayerState, so the
        // first state is always sent.
        if (lastState == playerState) return

        DefaultLogger.i(
            "OmsdkTracker",
            "processPlayerState(): Calling videoEvents.playerStateChange for $playerState (during active session)"
        )

        // If mediaEvents is null, nothing is sent but currentState is still updated below.
        session.mediaEvents?.playerStateChange(playerState)
        session.currentState = when (playerState) {
            PlayerState.MINIMIZED -> AdVideoState.MINIMIZED
            PlayerState.COLLAPSED -> AdVideoState.COLLAPSED
            PlayerState.NORMAL -> AdVideoState.NORMAL
            PlayerState.EXPANDED -> AdVideoState.EXPANDED
            PlayerState.FULLSCREEN -> AdVideoState.FULLSCREEN
        }
    }
}
