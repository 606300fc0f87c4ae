/*
 * Wraps an optional two-argument listener so callers can invoke it without null checks.
 */
package com.obleno.obfuscated.utils

internal class NullableCallbackAdapter(
    private val listener: ((Boolean, String) -> Unit)?
) : Function2<Boolean, String, Unit> {

    override fun invoke(allSuccess: Boolean, failedUrl: String) {
        listener?.invoke(allSuccess, failedUrl)
    }
}
