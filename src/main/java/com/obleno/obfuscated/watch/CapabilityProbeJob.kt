package com.obleno.obfuscated.watch

import android.content.Context
import com.google.android.gms.wearable.Node
import kotlinx.coroutines.CoroutineScope

/**
 * Asks the watch found by the capability probe for its tap-tap capability; its reply reaches the
 * message listener that WatchCapabilityCallback registered before starting this job.
 */
class CapabilityProbeJob(private val nodes: Set<Node>?, private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SendCapabilityMessage(nodes, context).invokeSuspend()
    }
}
