/*
 * Final step of the upload. It turns the request's ResultIO into the flag passed to the launcher's
 * onResult. Success logs a finish event for "profile" and reports true. Any other result logs an
 * error with its SDKError code, or null when the failure is not an SDKError, and reports false.
 */
package com.obleno.obfuscated.deviceinfo

import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.datacollector.DataCollectorManager

internal class UploadResultHandler(
    private val sender: UploadRequestSender
) : (URLDataTask, ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) -> Unit {
    override fun invoke(task: URLDataTask, result: ResultIO<Pair<String, Map<String, MutableList<String>>?>, Error>) {
        sender.launcher.onResult(
            when (result) {
                is ResultIO.Success -> {
                    DataCollectorManager.analyticsLogFinish("profile")
                    true
                }
                else -> {
                    val error = (result.failure as? SDKError)?.sdkErrorCode
                    DataCollectorManager.analyticsLogError(error, "profile")
                    false
                }
            }
        )
    }
}
