package com.obleno.obfuscated.deviceinfo

/** Callback that ignores the boolean result it receives. */
internal object IgnoreResultCallback : (Boolean) -> Unit {
    /**
     * Deliberately does nothing with the result.
     */
    override fun invoke(success: Boolean) {
    }
}
