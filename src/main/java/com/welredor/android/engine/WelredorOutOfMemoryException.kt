package com.welredor.android.engine

/** The state-sync engine ran out of memory; thrown in place of the OutOfMemoryError so it can be handled. */
class WelredorOutOfMemoryException(cause: OutOfMemoryError) : RuntimeException(cause)
