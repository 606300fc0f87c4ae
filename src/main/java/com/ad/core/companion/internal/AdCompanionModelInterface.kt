/*
 * Declares the operations a companion ad model offers, plus a Listener that is told about content
 * updates and about the end of initialization. Both callbacks identify the companion by an integer
 * id.
 */
package com.ad.core.companion.internal

import android.view.MotionEvent
import com.ad.core.companion.CompanionResourceType

interface AdCompanionModelInterface {
    interface Listener {
        /**
         * Every content argument is nullable, so an update may carry no resource, click-through or
         * size; shouldUpdate is passed separately from them.
         */
        fun onUpdate(
            companionId: Int,
            shouldUpdate: Boolean,
            companionResource: String?,
            companionResourceType: CompanionResourceType?,
            companionClickThrough: String?,
            companionWidth: Int?,
            companionHeight: Int?
        )

        fun onInitializationFinished(companionId: Int)
    }

    fun onContentFailedToLoad(errorCode: Int?, errorDescription: String?)
    fun setListener(listener: Listener?)
    fun register(): Boolean
    fun unregister()
    fun checkForNewData()
    fun initialize()
    fun fireCompanionClickTrackingUrls()
    fun fireCreatedViewTrackingUrls()
    fun notifyMotionEventUp(event: MotionEvent?)
    fun cleanup()
}
