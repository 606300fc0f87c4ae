/*
 * A two-case result holder: Success fills only success, and Failure only failure, leaving the
 * other field null.
 */
package com.ad.core.utils.phone

sealed class ResultIO<SUCCESS, FAILURE: Throwable> (
    public var success: SUCCESS? = null,
    public var failure: FAILURE? = null
) {
    class Success<SUCCESS, FAILURE: Throwable>(success: SUCCESS): ResultIO<SUCCESS, FAILURE>(success = success)
    class Failure<SUCCESS, FAILURE: Throwable>(failure: FAILURE): ResultIO<SUCCESS, FAILURE>(failure = failure)
}
