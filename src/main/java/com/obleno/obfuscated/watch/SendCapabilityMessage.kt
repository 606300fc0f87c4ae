/*
 * Sends the capability request message to the first node of the given set through
 * WatchMessageSender. A null or empty set sends nothing, and which node is first follows the set's
 * iteration order.
 */
package com.obleno.obfuscated.watch

import android.content.Context
import com.ad.core.wear.communication.WatchMessageSender
import com.google.android.gms.wearable.Node

class SendCapabilityMessage(private val set: Set<Node>?,
                            private val context: Context
) {
    suspend fun invokeSuspend() {
        set?.firstOrNull()?.let {
            WatchMessageSender(context).sendMessage(
                "/get_watch-tap-tap_capability",
                it.id
            )
        }
    }
}
