/*
 * Records an error by reading the SDK configuration once, deriving a retention cutoff from the
 * clock, and having the DAO cull older errors and store this one. Any thrown exception becomes
 * Failure, and a null DAO result becomes MissingTimestamp.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.Either
import arrow.core.flatMap
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import wh.ConfigProvider
import errorreporting.ErrorRecorder
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.rx2.awaitFirstOrElse

internal class ErrorRecorderImpl(
    private val errorDao: ErrorDao,
    private val configProvider: ConfigProvider,
    private val clock: () -> Long
) : ErrorRecorder {
    override suspend fun recordError(entity: ErrorEntity): Either<ErrorRecorder.RecordError, Unit> {
        val timestamp = Either.catch {
            val sdkConfig = configProvider.configuration().awaitFirstOrElse {
                throw NoSuchElementException("Missing SDK configuration")
            }

            // With clock at 1,000,000 ms and a retention of 600 seconds, the cutoff is 400,000 ms.
            val cullBefore = clock() - TimeUnit.MILLISECONDS.convert(sdkConfig.errorRetentionSeconds, TimeUnit.SECONDS)
            errorDao.cullAndAttemptToReportError(entity, Date(cullBefore), sdkConfig.maxErrorCount)
        }

        return timestamp
            .mapLeft { ErrorRecorder.RecordError.Failure(it) }
            .flatMap {
                // Only null maps to MissingTimestamp; any non-null result is discarded as Unit.
                it?.let { Either.Right(Unit) } ?: Either.Left(ErrorRecorder.RecordError.MissingTimestamp)
            }
    }
}
