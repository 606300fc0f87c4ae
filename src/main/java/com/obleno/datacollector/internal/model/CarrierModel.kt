package com.obleno.datacollector.internal.model

/** The mobile network operator name, SIM country and operator code. */
data class CarrierModel(val name: String, val countryCode: String, val operatorCode: String?)
