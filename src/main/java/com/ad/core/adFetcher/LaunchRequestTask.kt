package com.ad.core.adFetcher

import com.ad.core.module.AdDataForModules
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LaunchRequestTask(
    connection: AdRequestConnection,
    pendingRequest: AdRequestConnection.PendingRequest,
    callback: (List<*>?, Map<*, *>?, Error?, Pair<String, *>?) -> Unit
) : () -> Boolean {
    /**
     * AdRequestConnection object containing all the informations about the request to process.
     */
    val connection = connection

    /** Request waiting to be processed by the connection. */
    val pendingRequest = pendingRequest

    /** Callback performed when the ad request download completed. */
    val callback = callback
    val ads: MutableList<AdDataForModules> = mutableListOf()

    /**
     * The request is launched asynchronously on the main dispatcher, so this returns before
     * executeRequest runs. Each call starts a new scope with no handle kept, so nothing here
     * cancels the request.
     */
    override fun invoke(): Boolean {
        // Start the request on the main thread; returning true terminates the phaser
        CoroutineScope(Dispatchers.Main).launch {
            connection.executeRequest(pendingRequest, callback)
        }
        return true
    }
}
