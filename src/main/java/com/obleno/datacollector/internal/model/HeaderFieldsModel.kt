package com.obleno.datacollector.internal.model

/** The fields that head every data-collector upload (the same values as its HTTP headers). */
data class HeaderFieldsModel(
    val listenerID: String,
    val limitAdTracking: Boolean,
    val playerID: String,
    val installationID: String,
    val schemaVersion: Int,
    val clientVersion: String,
    val timestamp: Long,
    val privacyRegulations: PrivacyRegulationsModel
)
