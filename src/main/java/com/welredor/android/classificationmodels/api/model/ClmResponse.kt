package com.welredor.android.classificationmodels.api.model

/** The cohorts the classification models put the user in, and the activations they give per ad server. */
data class ClmResponse(
    val cohorts: List<String> = emptyList(),
    val dfp: List<String> = emptyList(),
    val appnexus: List<String> = emptyList(),
)
