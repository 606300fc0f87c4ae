/*
 * Gates permission checks behind switches the host app can set. Every permission in the default
 * list starts switched on in permissionsMap, and reinit restores that state. setPermissionStatus
 * changes only permissions already in the map and logs each change to analytics first. The check
 * methods ask the platform only while a switch is on, and otherwise return DENIED_BY_HOST_APP.
 */
package com.ad.core.utils.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import com.ad.core.AdSDK
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import androidx.core.content.ContextCompat

object PermissionUtils {
    /**
     * Result for a permission the host app has switched off, distinct from the platform's granted
     * and denied codes.
     */
    const val DENIED_BY_HOST_APP: Int = 10001
    /**
     * API levels below 29 use the older gms string, and 29 and up use the platform permission.
     */
    private val ACTIVITY_RECOGNITION_PERMISSION: String = if (Build.VERSION.SDK_INT < 29)
        "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
    else
        "android.permission.ACTIVITY_RECOGNITION"

    @SuppressLint("InlinedApi")
    private val defaultPermissions = listOf<String>(
        Manifest.permission.INTERNET,
        Manifest.permission.VIBRATE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH,
        ACTIVITY_RECOGNITION_PERMISSION, Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.WRITE_CALENDAR,
        Manifest.permission.CAMERA
        )

    val permissionList: List<String>
        get() = defaultPermissions

    /**
     * Insertion order follows the default list.
     */
    internal var permissionsMap: MutableMap<String, Boolean> = LinkedHashMap()

    init {
        permissionsMap.putAll(defaultPermissions.map { Pair(it,true) })
    }


    /**
     * Clearing first drops every value set earlier before the defaults are put back.
     */
    internal fun reinit() {
        permissionsMap.clear()
        permissionsMap.putAll(defaultPermissions.map { Pair(it,true) })
    }

    fun setPermissionStatus(permission: String, value: Boolean)  {
        // An unknown permission is ignored without logging. A known one is logged even when its
        // value does not change.
        if (permissionsMap[permission] != null) {
            AdSDK.analytics?.log(AnalyticsEvent(
                    "permission-set",
                    "INTEGRATION",
                    AnalyticsCollector.Level.INFO,
                    mapOf(
                            "permissionName" to permission,
                            "permissionValue" to value
                    )
            ))
            permissionsMap[permission] = value
        }
    }

    fun getPermissionStatus(permission: String): Boolean {
        // A permission outside the map reads as switched off.
        return permissionsMap[permission] ?: false
    }

    fun checkSelfPermission(
            context: Context,
            permission: String
    ): Int {
        return if (getPermissionStatus(permission)) {
            ContextCompat.checkSelfPermission(context, permission)
        } else {
            DENIED_BY_HOST_APP
        }
    }

    fun checkCallingOrSelfPermission(
            context: Context,
            permission: String
    ): Int {
        return if (getPermissionStatus(permission)) {
            context.checkCallingOrSelfPermission(permission)
        } else {
            DENIED_BY_HOST_APP
        }
    }


}
