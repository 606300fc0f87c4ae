package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Tells the kind of network the device is on now. */
class NetworkObserver(context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    /** "wifi", "cellular", "ethernet", "other", or "none" when offline. */
    val networkType: String
        get() {
            val capabilities = connectivityManager?.let { it.getNetworkCapabilities(it.activeNetwork) } ?: return "none"
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        }
}
