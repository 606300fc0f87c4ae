/*
 * Callback taking three strings that does nothing.
 */
package com.welredor.queryengine.queries

internal object QueryWorkerBootstrapClosure1x1 : (String, String, String) -> Unit {
    // No-op callback
    override fun invoke(first: String, second: String, third: String) {}
}
