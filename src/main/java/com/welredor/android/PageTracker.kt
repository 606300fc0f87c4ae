package com.welredor.android

import java.io.Closeable

/** A page being viewed; closing it records how long it was viewed. Closing twice records once. */
class PageTracker internal constructor(private val onClose: (Long) -> Unit, private val clock: () -> Long) : Closeable {
    private val start = clock()
    private var closed = false

    @Synchronized
    override fun close() {
        if (closed) return
        closed = true
        onClose(clock() - start)
    }
}
