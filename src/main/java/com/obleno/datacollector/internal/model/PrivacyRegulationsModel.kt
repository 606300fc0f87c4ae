package com.obleno.datacollector.internal.model

/** The GDPR consent raw value and CCPA string sent with every upload. */
data class PrivacyRegulationsModel(val gdprConsentValue: Int, val ccpaConsentValue: String)
