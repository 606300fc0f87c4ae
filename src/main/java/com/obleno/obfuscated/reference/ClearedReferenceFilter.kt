package com.obleno.obfuscated.reference

import java.lang.ref.WeakReference

// Matches references whose target has already been collected.
internal object ClearedReferenceFilter : (WeakReference<*>) -> Boolean {
    override fun invoke(reference: WeakReference<*>): Boolean {
        // Returns true once the referent has been garbage-collected, so callers can drop the dead
        // entry.
        return reference.get() == null
    }
}
