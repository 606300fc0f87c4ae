package errorreporting

/** Reports an error of the SDK itself. */
interface ErrorReporter {
    fun report(message: String, throwable: Throwable?)

    fun report(throwable: Throwable)
}
