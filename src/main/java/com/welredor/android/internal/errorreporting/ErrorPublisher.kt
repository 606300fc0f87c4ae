/*
 * Uploads locally stored error records to the reporting API and deletes those the server has
 * accepted or permanently rejected. publish collects the DAO's error flow, skips empty lists, maps
 * each list to request bodies and sends it as one batch. Deletion goes by the ids of that batch,
 * so any other failure leaves the rows stored. Failures of the flow itself are caught in the outer
 * block and logged.
 */
package com.welredor.android.internal.errorreporting

import com.welredor.android.common.isUnrecoverableStatus
import com.welredor.android.common.logEmissions
import com.welredor.android.internal.errorreporting.api.ErrorsApi
import com.welredor.android.internal.errorreporting.api.model.ErrorReportBody
import com.welredor.android.internal.errorreporting.db.ErrorDao
import kotlinx.coroutines.flow.filter
import logging.Logger
import network.NetworkErrorHandler
import retrofit2.HttpException
import java.util.concurrent.CancellationException

internal class ErrorPublisher(
    private val dao: ErrorDao,
    private val errorsApi: ErrorsApi,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {

    /**
     * Suspends for as long as the DAO flow keeps emitting. Each batch is sent and cleaned up
     * before the next emission is collected.
     */
    suspend fun publish() {
        try {
            dao.getErrors()
                .filter { it.isNotEmpty() }
                .logEmissions(logger)
                .collect { errors ->
                    val ids = errors.map { it.id }

                    // The inner catch keeps one failed batch from ending collection, so later
                    // emissions are still attempted.
                    try {
                        val response = networkErrorHandler.withNetworkErrorHandling {
                            // Each stored stack trace is split on newlines into a list of lines. A
                            // null trace stays null.
                            errorsApi.reportError(
                                errors.map { error ->
                                    ErrorReportBody(
                                        platform = error.platform,
                                        androidVersion = error.sdkVersion,
                                        kotlinVersion = error.qlRuntimeVersion,
                                        sdkVersion = error.welredorJavascriptVersion,
                                        errorTimestamp = error.timeStamp,
                                        userId = error.userId,
                                        errorMessage = error.errorMessage,
                                        stackTrace = error.stackTrace?.split("\n"),
                                        additionalDetails = error.additionDetails,
                                        hostApp = error.hostApp,
                                        device = error.device
                                    )
                                }
                            )
                        }

                        if (response.isSuccessful) {
                            dao.deleteErrorsByIds(*ids.toLongArray())
                        } else {
                            // A non-2xx response is rethrown as HttpException, so the catch below
                            // can decide by status code whether to drop the batch.
                            throw HttpException(response)
                        }
                    } catch (t: Throwable) {
                        // Errors the server will never accept are dropped; others stay stored for a later attempt
                        if (t is HttpException &&
                            t.code().isUnrecoverableStatus() // This is an HTTP error response that we do not want to retry
                        ) {
                            dao.deleteErrorsByIds(*ids.toLongArray())
                        }
                    }
                }
        } catch (e: Exception) {
            // Cancellation returns without being logged as a publishing error.
            if (e is CancellationException) return

            logger.error(e) { "Error publishing errors" }
        }
    }
}
