package com.obleno.core

import com.obleno.core.db.internal.OblenoCoreDatabase
import com.obleno.core.privacy.CCPAConfig
import com.obleno.core.privacy.GDPRConsent

/**
 * The SDK core's state: the privacy settings, the player id and the core database.
 */
object OblenoCoreManager {

    var gdprConsent: GDPRConsent = GDPRConsent.NOT_APPLICABLE
        private set

    var ccpaConfig: CCPAConfig = CCPAConfig()

    var playerId: String? = null

    var installationId: String? = null

    internal var oblenoCoreDatabase: OblenoCoreDatabase? = null

    fun setGdprConsent(consent: GDPRConsent) {
        gdprConsent = consent
    }
}
