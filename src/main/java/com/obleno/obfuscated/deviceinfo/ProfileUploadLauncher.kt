/*
 * Starts one profile upload per call. It builds a ConstructHeadersAndBodyTask using the
 * serializer's data format, with a null listenerId turned into an empty string. Its callback is an
 * UploadRequestSender bound to this launcher, and the task runs in a new main-dispatcher
 * coroutine.
 */
package com.obleno.obfuscated.deviceinfo

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import profile.ProfileJsonSerializer

internal class ProfileUploadLauncher(
    internal val endpointRef: AtomicReference<String?>,
    internal val serializer: ProfileJsonSerializer,
    internal val onResult: (success: Boolean) -> Unit
) : (String?, Boolean) -> Unit {
    override fun invoke(listenerId: String?, limitAdTracking: Boolean) {
        ConstructHeadersAndBodyTask(
            listenerId = listenerId ?: "",
            limitAdTracking = limitAdTracking,
            dataFormat = serializer.config.dataFormat,
            callback = UploadRequestSender(this)
        ).also { task ->
            CoroutineScope(Dispatchers.Main).launch {
                task.execute()
            }
        }
    }
}
