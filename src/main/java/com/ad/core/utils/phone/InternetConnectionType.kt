/*
 * Classifies the device's active network into one of the enum's tiers, each carrying a label, an
 * averageDownloadSpeed and a preferredVideoResolution. getCurrentInternetConnectionType reads the
 * active network's transports from ConnectivityManager. For cellular links, it refines the tier
 * from TelephonyManager's data network type when the API level and permission allow it. Any lookup
 * that yields nothing falls back to UNKNOWN or CELLULAR rather than throwing.
 */
package com.ad.core.utils.phone

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.ad.core.utils.common.PermissionUtils

enum class InternetConnectionType(val rawValue: String, val averageDownloadSpeed: Int, val preferredVideoResolution: Int) {
    CEL_2G("2G", 4096, 360),
    CEL_2_5G("2.5G", 40960, 360),
    CEL_2_75G("2.75G", 179200, 360),
    CEL_3G("3G", 231424, 480),
    CEL_3_5G("3.5G", 665600, 480),
    CEL_3_55G("3.55G", 1048576, 480),
    CEL_3_6G("3.6G", 1658880, 480),
    CEL_3_75G("3.75G", 11743232, 720),
    /**
     * WIFI, CELLULAR and UNKNOWN carry identical speed and resolution values, so callers get the
     * same numbers for Wi-Fi as for any unrefined or unknown link.
     */
    WIFI("Wifi", 16777216, 720),
    CEL_4G("4G", 26214400, 1080),
    CEL_5G("5G", 314572800, 2040),
    CELLULAR("Cellular", 16777216, 720),
    UNKNOWN("Unknown", 16777216, 720)
    ;

    companion object {
        /**
         * The return statements inside the nested run blocks leave this function directly. The two
         * trailing ?: UNKNOWN fallbacks only apply when the connectivity service or the active
         * network's capabilities are null.
         */
        fun getCurrentInternetConnectionType(context: Context): InternetConnectionType {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return connectivityManager?.run {
                val currentNetwork = connectivityManager.activeNetwork
                getNetworkCapabilities(currentNetwork)?.run {
                    when {
                        // Wi-Fi is tested first, so a network reporting both Wi-Fi and cellular
                        // transports is classified as WIFI.
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            return WIFI
                        }
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                            // dataNetworkType is only read on API level N or later with
                            // READ_PHONE_STATE granted; otherwise the link is reported as plain
                            // CELLULAR. For example, an LTE network with the permission granted
                            // maps to CEL_4G, whose preferredVideoResolution is 1080.
                            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    && PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                when ((context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.dataNetworkType) {
                                    TelephonyManager.NETWORK_TYPE_GSM,
                                    TelephonyManager.NETWORK_TYPE_CDMA -> CEL_2G

                                    TelephonyManager.NETWORK_TYPE_GPRS,
                                    TelephonyManager.NETWORK_TYPE_1xRTT,
                                    TelephonyManager.NETWORK_TYPE_IDEN -> CEL_2_5G

                                    TelephonyManager.NETWORK_TYPE_EDGE -> CEL_2_75G

                                    TelephonyManager.NETWORK_TYPE_UMTS,
                                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> CEL_3G

                                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                                    TelephonyManager.NETWORK_TYPE_HSDPA,
                                    TelephonyManager.NETWORK_TYPE_HSPA -> CEL_3_5G

                                    TelephonyManager.NETWORK_TYPE_EVDO_A -> CEL_3_55G

                                    TelephonyManager.NETWORK_TYPE_EVDO_B -> CEL_3_6G

                                    TelephonyManager.NETWORK_TYPE_HSPAP -> CEL_3_75G

                                    TelephonyManager.NETWORK_TYPE_LTE -> CEL_4G

                                    TelephonyManager.NETWORK_TYPE_NR -> CEL_5G

                                    // A missing TelephonyManager (null), EHRPD,
                                    // NETWORK_TYPE_UNKNOWN and any type not listed above all end
                                    // up as CELLULAR.
                                    TelephonyManager.NETWORK_TYPE_EHRPD,
                                    TelephonyManager.NETWORK_TYPE_UNKNOWN,
                                    null -> CELLULAR
                                    else -> CELLULAR
                                }
                            } else {
                                return CELLULAR
                            }
                        }
                        else -> return UNKNOWN
                    }
                } ?: UNKNOWN
            } ?: UNKNOWN
        }
    }
}
