/*
 * Second step of the upload. On success it POSTs the built headers and body to the endpoint read
 * at send time, with "profile" appended directly, and passes the reply to UploadResultHandler. On
 * failure it logs a serialization error and reports false to the launcher's onResult.
 */
package com.obleno.obfuscated.deviceinfo

import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.datacollector.DataCollectorManager

internal class UploadRequestSender(
    internal val launcher: ProfileUploadLauncher
) : (Boolean, Map<String, String>, ByteArray) -> Unit {
    override fun invoke(success: Boolean, headers: Map<String, String>, body: ByteArray) {
        if (success) {
            URLDataTask(
                "${launcher.endpointRef.get()}profile",
                Utils.HttpMethodEnum.POST,
                headers,
                body,
                60000
            ).execute(UploadResultHandler(this))
        } else {
            DataCollectorManager.analyticsLogError(
                SDKError.SDKErrorCode.BAD_DATA_AFTER_SERIALIZATION,
                "profile"
            )
            launcher.onResult(false)
        }
    }
}
