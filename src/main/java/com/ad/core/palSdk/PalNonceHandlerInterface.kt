package com.ad.core.palSdk

import android.view.MotionEvent

/**
 * PalNonceHandlerInterface defines methods that must be implemented when creating a class
 * that handles PAL nonce generation.
 */
interface PalNonceHandlerInterface {
    /**
     * Get the PAL nonce
     *
     * @return The PAL nonce
     */
    fun getNonce(): String

    /** Reports a click event to pal */
    fun sendAdClick()

    /** Reports an impression event to pal */
    fun sendAdImpression()

    /**
     * Reports a touch position to pal
     */
    fun sendTouch(event: MotionEvent)
}
