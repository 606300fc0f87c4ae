package network

import java.io.IOException
import logging.Logger

/** Runs a request to the SDK server; a failed connection is logged and passed on to the caller. */
class NetworkErrorHandler(private val logger: Logger) {
    suspend fun <T> withNetworkErrorHandling(request: suspend () -> T): T =
        try {
            request()
        } catch (e: IOException) {
            logger.debug(e) { "Request to the SDK server failed" }
            throw e
        }
}
