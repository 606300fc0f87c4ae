package com.ad.core.adFetcher

import android.net.Uri
import com.ad.core.palSdk.PalNonceHandlerInterface
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsLifecycle

/**
 * Represents a request to download data from an advertisement server.
 */
class AdRequest(analyticsCustomDataOrNull: AnalyticsCustomData? = null) {

    /**
     * Built from the constructor argument, so a request built with no custom data still has a
     * lifecycle object, created with null.
     */
    internal val analyticsLifecycle = AnalyticsLifecycle(analyticsCustomDataOrNull)

    /** URI to the ad server to fetch an ad tag from. */
    var uri: Uri? = null


    /** Object encapsulating all the parameters required for making the ad request with PAL SDK. */
    var palNonceHandler: PalNonceHandlerInterface? = null

    /**
     * Reached only from Builder.build, which has already rejected a null URL string; the string is
     * parsed as given, with no further check.
     */
    private constructor(urlString: String, analyticsCustomDataOrNull: AnalyticsCustomData?, palNonceHandlerOrNull: PalNonceHandlerInterface?) : this(analyticsCustomDataOrNull) {
        uri = Uri.parse(urlString)
        palNonceHandler = palNonceHandlerOrNull
    }

    /**
     * Builder object to instantiate an [AdRequest] instance.
     */
    class Builder() {

        /** Custom analytics data sent with every request. */
        var analyticsCustomData: AnalyticsCustomData? = null
            private set

        /** Object encapsulating all the parameters required for making the ad request with PAL SDK. */
        var palNonceHandler: PalNonceHandlerInterface? = null
            private set

        /**
         * Stays null until withUrlString is called, and build throws while it is null.
         */
        var urlString: String? = null
            private set

        /**
         * Specify the URI to the ad server to fetch an ad tag from.
         *
         * @param urlString URI to the ad server as a [String].
         *
         * @return [Builder] instance used to configure and build [AdRequest].
         */
        fun withUrlString(urlString: String): Builder {
            this.urlString = urlString
            return this
        }

        /**
         * Specify custom analytics data sent with every request. Default value is `null`.
         *
         * @param analyticsCustomData Custom data as [AnalyticsCustomData].
         *
         * @return [Builder] instance used to configure and build [AdRequest].
         */
        fun withAnalyticsCustomData(analyticsCustomData: AnalyticsCustomData?): Builder {
            this.analyticsCustomData = analyticsCustomData
            return this
        }

        /**
         * Specify an object encapsulating all the parameters required for making the ad request with PAL SDK.
         *
         * @param palNonceHandler [PalNonceHandlerInterface] handler object.
         */
        fun withNonceHandler(palNonceHandler: PalNonceHandlerInterface): Builder {
            this.palNonceHandler = palNonceHandler
            return this
        }

        /**
         * Returns a configured [AdRequest] instance.
         *
         * @return [AdRequest] object used to configure the ad request.
         * @throws [SDKError] if no URL string is provided.
         */
        fun build(): AdRequest {
            // Copied to a local so the null check and the use read the same value; the property is
            // a var and could not be smart-cast.
            var urlString1 = urlString
            if (urlString1 == null) {
                throw SDKError.buildSdkError(SDKError.SDKErrorCode.MISSING_URL)
            }
            // Nonce handler and analytics data may both be null here; only the URL is required.
            return AdRequest(urlString = urlString1, analyticsCustomDataOrNull = this.analyticsCustomData, palNonceHandlerOrNull = this.palNonceHandler)
        }
    }

}
