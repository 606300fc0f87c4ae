/*
 * Clamps a Long between two bounds given in either order, and turns milliseconds into seconds,
 * e.g. 1500 to 1.5.
 */
package com.ad.core.utils.common.extension

import androidx.annotation.Keep

@Keep
fun Long.clampedBetween(a: Long, b: Long):  Long{
    val min = minOf(a, b)
    val max = maxOf(a, b)
    val value = if (this < min) min else this
    return if (value <= max) value else max
}

/**
 * Exposed function to convert milliseconds to seconds
 */
@Keep
fun Long.toSecondsTimestamp(): Double {
    return this.toDouble().div(1000)
}
