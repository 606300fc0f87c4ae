package com.welredor.android.classificationmodels.api.model

/** Asks the classification models which cohorts a user with these segments is in. */
data class ClmSegmentationRequest(val userId: String, val segmentIds: List<Int>)
