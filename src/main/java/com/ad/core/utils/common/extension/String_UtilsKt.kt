/*
 * Parses text into times, percentages, durations and booleans, decodes Base64, and cuts the
 * AdVerifications Extension block out of XML text. The time, percent and duration parsers return
 * null on malformed input instead of throwing. The JvmName fixes the class name that Java callers
 * see.
 */
@file:JvmName("String_UtilsKt")

package com.ad.core.utils.common.extension

import android.util.Base64
import androidx.annotation.Keep

/**
 * Reads the number before the first %, clamps it to 0..100 and scales duration by it. For example,
 * "25%" with duration 120 gives 30.0.
 */
@Keep
fun String?.toTimeInSeconds(duration: Double?): Double? {
    if (duration == null || this == null) {
        return null
    }

    if (!this.contains("%")) {
        return null
    }

    try {
        var value = this.substring(0, indexOf("%")).toDouble()

        if (value < 0) {
            value = 0.0
        }

        if (value > 100) {
            value = 100.0
        }

        return value * duration / 100
    } catch (e: Exception) {
        return null
    }
}

/**
 * Parses H:M:S or H:M:S.fraction. Missing fields or non-integer parts throw inside the try and
 * yield null. For example, "01:02:03.500" gives (3 + 120 + 3600) * 1000 + 500 = 3723500 ms, which
 * is 3723.5.
 */
@Keep
fun String?.toTimeInSeconds(): Double? {
    if (this == null) {
        return null
    }

    val fullArray  = this.split(":")


    try {
        val hours = fullArray[0].toInt()
        val minutes = fullArray[1].toInt()
        val secondsArray = if (fullArray[2].contains('.')) {
            fullArray[2].split(".")
        } else {
            listOf(fullArray[2])
        }

        val seconds = secondsArray[0].toInt()
        val miliSec = if (secondsArray.size == 2) {
            secondsArray[1].toInt()
        } else {
            0
        }

        // A field above 60 rejects the whole value, while 60 itself passes.
        if (seconds > 60 || minutes > 60 || hours > 60) {
            return null
        } else {
            return ((seconds.toLong() + minutes * 60 + hours * 3600) * 1000 + miliSec).toDouble() / 1000
        }

    } catch (e: Exception) {
        return null
    }
}

/**
 * Uses the same parsing and limits as toTimeInSeconds but returns the millisecond total. For
 * example, "00:00:01.250" gives 1250.0.
 */
@Keep
fun String?.toTimeInMiliSeconds(): Double? {
    if (this == null) {
        return null
    }

    val fullArray  = this.split(":")


    try {
        val hours = fullArray[0].toInt()
        val minutes = fullArray[1].toInt()
        val secondsArray = if (fullArray[2].contains('.')) {
            fullArray[2].split(".")
        } else {
            listOf(fullArray[2])
        }

        val seconds = secondsArray[0].toInt()
        val miliSec = if (secondsArray.size == 2) {
            secondsArray[1].toInt()
        } else {
            0
        }

        if (seconds > 60 || minutes > 60 || hours > 60) {
            return null
        } else {
            return  ((seconds.toLong() + minutes * 60 + hours * 3600) * 1000 + miliSec).toDouble()
        }

    } catch (e: Exception) {
        return null
    }
}

/**
 * After trimming, accepts true, yes or 1 in any case. All other text, including empty text, is
 * false.
 */
@Keep
fun String.toBooleanPermissive(): Boolean {
    return trim().toString().let {
        when {
            it.equals("true", ignoreCase = true) -> true
            it.equals("yes", ignoreCase = true) -> true
            it.equals("1", ignoreCase = true) -> true
            else -> false
        }
    }
}

/**
 * Accepts only a number with one trailing %. For example, " 12.5% " gives 12.5, while "12%x", "12"
 * and "1%2%" give null.
 */
@Keep
fun String.parseToPercentInDouble(): Double? {
    val split = trim().toString().split('%')

    if(split.size == 2) {
        return if(split[1] == "") {
            split[0].toDoubleOrNull()
        } else {
            null
        }
    }

    return null
}

/**
 * Needs three colon-separated non-negative numbers, with minutes and seconds below 60, folded by
 * repeated times-60. For example, "1:30:15.5" gives (1 * 60 + 30) * 60 + 15.5 = 5415.5.
 */
@Keep
fun String.parseToDurationInDouble(): Double? {
    val split = trim().toString().split(':')

    if(split.size == 3) {
        var duration = 0.0

        for (index in split.indices) {
            val value = split[index].toDoubleOrNull() ?: return null

            if (value < 0) {
                return null
            }

            if ((index == 1 || index == 2) && value >= 60) {
                return null
            }

            duration = (duration * 60) + value
        }

        return duration
    }

    return null
}

@Keep
fun String.checkRegexPattern(pattern: String): Boolean {
    return pattern.toRegex().matches(this)
}

@Keep
fun String.deleteNewLineAndTrim(): String {
    return replace("\n", "").trim()
}

/**
 * Invalid Base64 gives null instead of an exception.
 */
@Keep
fun String.decodeB64(): String? {
    return try {
        val data = Base64.decode(this, Base64.DEFAULT)
        String(data, Charsets.UTF_8)
    } catch (illegalArgumentException: IllegalArgumentException) {
        null
    }
}

@Keep
fun String.decodeB64ToByte(): ByteArray? {
    return try {
        val data = Base64.decode(this, Base64.DEFAULT)
        data
    } catch (illegalArgumentException: IllegalArgumentException) {
        null
    }
}

/**
 * Returns the first AdVerifications Extension through its closing tag, with both tags found
 * case-insensitively; 12 is the length of "</Extension>". A missing opening tag makes substring
 * throw, which yields null.
 */
@Keep
fun String.getExtensionStringForAdVerifications(): String? {
    var adVerifications: String?
    try {
        val start = this.indexOf("<Extension type=\"AdVerifications\"", 0, true)
        adVerifications = this.substring(start, this.indexOf("</Extension>", start, true) + 12)
    } catch (e: Exception) {
        adVerifications = null
    }
    return adVerifications
}
