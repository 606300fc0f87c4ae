package com.obleno.common

import android.content.Context

/**
 * The application context and foreground state shared by the SDK's modules.
 */
object CommonContext {
    var context: Context? = null
    var isInForeground: Boolean = false
}
