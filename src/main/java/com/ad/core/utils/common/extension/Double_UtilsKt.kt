package com.ad.core.utils.common.extension

import androidx.annotation.Keep
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Exposed function to return a string format of seconds
 */
@Keep
fun Double.toStringPosition(): String {
    if (this < 0) {
        return ""
    }

    if (this > 3600 * 24) {
        return ""
    }

    val hours = (this / 3600).toInt()
    val minutes = ((this - hours * 3600) / 60).toInt()
    val seconds = (this - hours * 3600 - minutes * 60).toInt()

    return String.format("", hours, minutes, seconds)
}

/**
 * Exposed function to clamp a Double value between two Double values
 */
@Keep
fun Double.clampedBetween(a: Double, b: Double):  Double{
    val min = minOf(a, b)
    val max = maxOf(a, b)
    val value = if (this < min) min else this
    return if (value > max) max else value
}

/**
 * Exposed function to limit decimals eg 29.0012 -> 29.001
 */
@Keep
fun Double.limitToDecimals(maxDecimals: Int): Double {
    val decimalsCount = if (maxDecimals < 0) 0 else maxDecimals
    val bigDecimal = BigDecimal(this).setScale(decimalsCount, RoundingMode.HALF_UP)
    return bigDecimal.toDouble()
}

/**
 * Exposed function to convert seconds to milliseconds e.g 1000
 */
@Keep
fun Double.toMillisecondsTimestamp(): Long {
    return this.times(1000).toLong()
}

/**
 * Exposed function to convert seconds to nanoseconds
 */
@Keep
fun Double.toNanoSecondsTimestamp(): Long {
    return this.times(1_000_000_000).toLong()
}
