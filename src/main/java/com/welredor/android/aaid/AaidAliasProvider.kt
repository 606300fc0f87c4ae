/*
 * Looks up the device advertising ID once, when the provider is constructed, and publishes it as
 * the "aaid" alias. The lookup runs on an IO-scheduler thread. Its result either sets the alias to
 * the ID or clears it, depending on the user's ad-tracking choice. Failures are reported through
 * reportError, except IO and Play Services availability errors.
 */
package com.welredor.android.aaid

import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import fi.AliasProvider
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import com.google.android.gms.ads.identifier.AdvertisingIdClient

@Keep
internal class AaidAliasProvider(private val context: Context) : AliasProvider("aaid") {

    init {
        // getAdvertisingIdInfo blocks, so it runs off the constructing thread. The subscription is
        // not stored, so it cannot be disposed.
        Single
            .fromCallable {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    // Missing or unavailable Play Services is expected and not reported
                    if (it !is IOException &&
                        it !is GooglePlayServicesNotAvailableException &&
                        it !is GooglePlayServicesRepairableException
                    ) {
                        reportError(it)
                    }
                },
                onSuccess = {
                    if (it.isLimitAdTrackingEnabled) {
                        clearAlias()
                    } else {
                        setAlias(it.id)
                    }
                }
            )
    }

    private companion object {
        private const val TAG: String = "aaid"
    }
}
