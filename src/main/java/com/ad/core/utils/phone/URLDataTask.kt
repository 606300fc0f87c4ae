/*
 * Performs one HTTP request off the main thread and hands the outcome to a callback as a ResultIO.
 * execute launches a coroutine on the main dispatcher and runs Utils.synchronousApiCall on the IO
 * dispatcher. It turns the response, or any thrown exception, into a success pair or an SDKError
 * failure, then invokes the callback on the main dispatcher.
 */
package com.ad.core.utils.phone

import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.exceptions.Not2xxHTTPStatusCodeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InterruptedIOException
import java.net.MalformedURLException
import java.net.UnknownHostException

/**
 * Every argument is passed unchanged to Utils.synchronousApiCall, including null headers or body
 * and the 60000 default timeout.
 */
class URLDataTask @JvmOverloads constructor(
    val urlString: String,
    val httpMethod: Utils.HttpMethodEnum = Utils.HttpMethodEnum.GET,
    val headers: Map<String, String>? = null,
    val body: ByteArray? = null,
    val timeout: Int? = 60000
) {
    /**
     * Each execute call replaces this, so cancel reaches only the latest request.
     */
    private var job: Job? = null

    /**
     * Does nothing if execute was never called.
     */
    fun cancel() {
        job?.cancel()
    }

    /**
     * On success the callback gets the response text paired with the header map; with a null
     * callback the request still runs.
     */
    fun execute(callback: ((URLDataTask, ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit)? = null) {
        job = CoroutineScope(Dispatchers.Main).launch {
            val result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error> = try {
                // The catch blocks below see exceptions thrown from this IO block.
                withContext(Dispatchers.IO) {
                    val pairResult = Utils.synchronousApiCall(
                        urlString,
                        httpMethod,
                        headers,
                        body,
                        timeout
                    )

                    val data = pairResult?.first

                    // A null pair or null data counts as bad data, while a null header map is
                    // still a success.
                    if (pairResult != null && data != null) {
                        ResultIO.Success(Pair(data, pairResult.second))

                    } else {
                        ResultIO.Failure(
                            SDKError.buildSdkError(SDKError.SDKErrorCode.BAD_DATA_FROM_REMOTE)
                        )
                    }
                }
            } catch (e: MalformedURLException) {
                ResultIO.Failure(
                    SDKError.buildSdkError(SDKError.SDKErrorCode.MALFORMED_URL)
                )
            } catch (e: java.net.SocketTimeoutException) {
                // SocketTimeoutException extends InterruptedIOException, so it must be caught
                // first to yield REQUEST_TIMEOUT rather than REQUEST_CANCELED.
                ResultIO.Failure(
                    SDKError.buildSdkError(SDKError.SDKErrorCode.REQUEST_TIMEOUT)
                )
            } catch (e: UnknownHostException) {
                ResultIO.Failure(
                    SDKError.buildSdkError(SDKError.SDKErrorCode.UNKNOWN_HOST)
                )
            } catch (e: InterruptedIOException) {
                ResultIO.Failure(
                    SDKError.buildSdkError(SDKError.SDKErrorCode.REQUEST_CANCELED)
                )
            } catch (e: java.util.concurrent.CancellationException) {
                // Cancelling the job makes withContext throw this exception, so a cancelled
                // request still reaches the callback as REQUEST_CANCELED.
                ResultIO.Failure(
                    SDKError.buildSdkError(SDKError.SDKErrorCode.REQUEST_CANCELED)
                )
            } catch (e: IOException) {
                ResultIO.Failure(
                    SDKError.buildSdkError(SDKError.SDKErrorCode.REQUEST_INTERRUPTED)
                )
            } catch (e: Not2xxHTTPStatusCodeException) {
                // Only 403 gets its own code, so a 404 or 500 both map to
                // RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED.
                if(e.httpStatusCode == 403)
                    ResultIO.Failure(
                        SDKError.buildSdkError(SDKError.SDKErrorCode.RESPONSE_403_FORBIDDEN)
                    )
                else
                    ResultIO.Failure(
                        SDKError.buildSdkError(SDKError.SDKErrorCode.RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED)
                    )
            } catch (e: Exception) {
                ResultIO.Failure(
                    SDKError.buildSdkError(SDKError.SDKErrorCode.BAD_DATA_FROM_REMOTE)
                )
            }
            // Runs on the main dispatcher once the IO block has returned or thrown.
            callback?.invoke(this@URLDataTask, result)
        }
    }
}
