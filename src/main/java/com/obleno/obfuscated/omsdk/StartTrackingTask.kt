/*
 * Wraps an OmsdkAudioTracker as a suspend block that starts tracking when invoked and ignores the
 * scope it receives.
 */
package com.obleno.obfuscated.omsdk

import audibility.OmsdkAudioTracker
import kotlinx.coroutines.CoroutineScope

class StartTrackingTask(val tracker: OmsdkAudioTracker) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        tracker.startTracking()
    }
}
