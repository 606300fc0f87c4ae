package com.obleno.core.adFetcher

import android.content.pm.PackageManager
import com.ad.core.AdSDK
import com.ad.core.utils.common.PermissionUtils

/**
 * Encodes the state of the SDK's permissions (PermissionUtils.permissionList, in order) for the
 * data collectors: one character each, "1" granted, "0" denied, "2" turned off by the host app.
 */
object PermissionsEncoder {
    fun getOblenoPermissionsString(): String {
        val context = AdSDK.applicationContext ?: return ""
        return PermissionUtils.permissionList.joinToString("") {
            when (PermissionUtils.checkSelfPermission(context, it)) {
                PackageManager.PERMISSION_GRANTED -> "1"
                PermissionUtils.DENIED_BY_HOST_APP -> "2"
                else -> "0"
            }
        }
    }
}
