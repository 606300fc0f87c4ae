package com.welredor.android.internal.errorreporting.api

import com.welredor.android.internal.errorreporting.api.model.ErrorReportBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The SDK server's endpoint for the SDK's own errors. */
internal interface ErrorsApi {
    @POST("errors")
    suspend fun reportError(@Body errors: List<ErrorReportBody>): Response<Unit>
}
