package errorreporting

import arrow.core.Either
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity

/** Stores an SDK error until it is published. */
internal interface ErrorRecorder {
    suspend fun recordError(entity: ErrorEntity): Either<RecordError, Unit>

    sealed class RecordError {
        data class Failure(val throwable: Throwable) : RecordError()

        /** The error was not stored (the store already holds the most it keeps). */
        object MissingTimestamp : RecordError()
    }
}
