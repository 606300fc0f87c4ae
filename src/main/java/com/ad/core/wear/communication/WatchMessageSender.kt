package com.ad.core.wear.communication

import android.content.Context
import android.os.Parcelable
import com.ad.core.utils.common.ParcelableUtils
import com.google.android.gms.wearable.Wearable

/**
 * Sends the SDK's messages to the companion app on a paired watch, through the Wearable message
 * API: to one node, or to every connected node when none is named.
 */
class WatchMessageSender(private val context: Context) {

    @JvmOverloads
    fun sendMessage(path: String, nodeId: String? = null, payload: Parcelable? = null) {
        val data = payload?.let { ParcelableUtils.marshall(it) } ?: ByteArray(0)
        val messageClient = Wearable.getMessageClient(context)
        if (nodeId != null) {
            messageClient.sendMessage(nodeId, path, data)
            return
        }
        Wearable.getNodeClient(context).connectedNodes.addOnSuccessListener { nodes ->
            nodes.forEach { messageClient.sendMessage(it.id, path, data) }
        }
    }
}
