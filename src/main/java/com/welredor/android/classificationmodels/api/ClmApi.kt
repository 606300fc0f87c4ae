package com.welredor.android.classificationmodels.api

import com.welredor.android.classificationmodels.api.model.ClmResponse
import com.welredor.android.classificationmodels.api.model.ClmSegmentationRequest
import retrofit2.http.Body
import retrofit2.http.POST

/** The SDK server's classification-model endpoint. */
interface ClmApi {
    @POST("clm/segments")
    suspend fun getClassificationModelSegments(@Body request: ClmSegmentationRequest): ClmResponse
}
