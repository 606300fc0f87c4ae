/*
 * Holds an approximate device location for analytics requests and fills it in when the object is
 * constructed. The no-argument constructor runs only when fine-location permission is granted. It
 * picks the most accurate last known fix among the enabled providers and stores its coordinates
 * through limitToDecimals(1). It then reverse-geocodes that fix for postal code, city, region and
 * country. All properties stay mutable so the JSON adapter can overwrite them after construction.
 */
package com.obleno.core.analytics.internal.model.request

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import com.ad.core.AdSDK
import com.ad.core.utils.common.PermissionUtils
import com.ad.core.utils.common.extension.limitToDecimals
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EndpointLocation {
    @Json(name = "Latitude")
    var latitude: Double? = null

    @Json(name = "Longitude")
    var longitude: Double? = null

    @Json(name = "PostalCode")
    var postalCode: String? = null

    @Json(name = "City")
    var city: String? = null

    @Json(name = "Region")
    var region: String? = null

    @Json(name = "Country")
    var country: String? = null

    constructor() {
        // Any exception during the lookup is swallowed, leaving whatever fields were already set.
        try {
            val applicationContext = AdSDK.applicationContext
            // A null application context compares unequal to PERMISSION_GRANTED, so the whole
            // lookup is skipped and every field stays null.
            if (applicationContext?.let {
                    PermissionUtils.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION)
                } == PackageManager.PERMISSION_GRANTED) {
                val locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                locationManager?.let {
                    var bestLocation: Location? = null
                    // getProviders(true) lists only enabled providers, and any provider with no
                    // cached fix is skipped.
                    val providers = locationManager.getProviders(true)
                    for (provider in providers) {
                        val l = locationManager.getLastKnownLocation(provider) ?: continue
                        // Accuracy is a radius, so the smaller value wins, and a tie keeps the
                        // earlier provider. For example, fixes at 40 and 15 select the fix at 15.
                        if (bestLocation == null || l.getAccuracy() < bestLocation.accuracy) {
                            bestLocation = l
                        }
                    }
                    bestLocation?.let { bestLastKnownLocation ->
                        latitude = bestLastKnownLocation.latitude.limitToDecimals(1)
                        longitude = bestLastKnownLocation.longitude.limitToDecimals(1)
                        val geocoder = Geocoder(applicationContext)
                        // The geocoder receives the unmodified coordinates, not the limited ones
                        // stored above. Only one result is requested, so only the first address is
                        // read.
                        val addresses: List<Address>? = geocoder.getFromLocation(bestLastKnownLocation.latitude, bestLastKnownLocation.longitude, 1)
                        // A null or empty result leaves all four address fields null, while
                        // latitude and longitude keep their values.
                        postalCode = addresses?.firstOrNull()?.postalCode
                        city = addresses?.firstOrNull()?.locality
                        region = addresses?.firstOrNull()?.adminArea
                        country = addresses?.firstOrNull()?.countryCode
                    }
                }
            }
        } catch (e: Exception){}
    }
}
