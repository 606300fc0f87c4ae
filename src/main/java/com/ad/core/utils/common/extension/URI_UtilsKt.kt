/*
 * Edits and reads query strings. It sets one parameter on an android Uri, appends text to a Uri or
 * URL string, and splits a java.net.URI raw query into decoded pairs or a map. The editing
 * functions return their input unchanged when an argument is empty.
 */
package com.ad.core.utils.common.extension

import android.net.Uri
import androidx.annotation.Keep
import java.net.URI
import java.net.URL

/**
 * Rebuilds the query in its original order, replacing the key's value in place or appending the
 * key at the end. For example, ?a=1&b=2 with b and 3 gives ?a=1&b=3. A repeated name keeps only
 * its first value.
 */
@Keep
fun Uri.addUriParameter(key: String, newValue: String): Uri {
    if (key.isEmpty() || newValue.isEmpty()) {
        return this
    }

    val params = queryParameterNames
    val newUri = buildUpon().clearQuery()
    var isParameterPresent = false
    for (param in params) {
        newUri.appendQueryParameter(param, if (param == key) newValue else getQueryParameter(param))
        if (param == key) {
            isParameterPresent = true
        }
    }
    if (!isParameterPresent) newUri.appendQueryParameter(key, newValue)
    return newUri.build()
}

/**
 * Exposed function to append custom string to a Uri
 */
@Keep
fun Uri.appendString(customString: String): Uri {
    if (customString.isEmpty()) {
        return this
    }

    return try {
        Uri.parse(this.toString() + customString)
    } catch (exception: Exception) {
        this
    }

}

/**
 * Exposed function to append query params to a url string
 */
@Keep
fun appendQueryParams(urlString: String, queryParams: String): String {
    if(urlString.isEmpty() || queryParams.isEmpty()) {
        return urlString
    }

    try {
        val query = (URL(urlString)).query
        // & follows an existing query and ? starts a new one, unless the string already ends with
        // that character.
        val startParams = if (!query.isNullOrEmpty()) {
            if (urlString.substring(urlString.length - 1).equals("&", true)) {
                ""
            } else {
                "&"
            }
        } else {
            if(urlString.substring(urlString.length - 1).equals("?", true)) {
                ""
            } else {
                "?"
            }
        }
        return urlString + startParams + queryParams
    } catch (exception: Exception) {
        // Strings that java.net.URL cannot parse, such as ones without a scheme, come back
        // unchanged.
        return urlString
    }

}

/**
 * Exposed function to return a List of query parameters as Pair
 */
@Keep
fun URI.getListOfQueryParams(): List<Pair<String, String>> {
    // Decodes after splitting, so encoded & and = inside values survive. A piece without = pairs
    // with "", e.g. a=1&b gives (a,1) and (b,"").
    val query = rawQuery ?: return ArrayList()

    return query
        .split("&")
        .dropLastWhile { parameter -> parameter.isEmpty() }
        .map { it.split('=', limit = 2) }
        .map {
            Pair(
                first = Uri.decode(it.getOrEmpty(0)),
                second = Uri.decode(it.getOrEmpty(1))
            )
        }
}

/**
 * Helper function to get the element at an index or an empty String
 */
@Keep
fun List<String>.getOrEmpty(index: Int): String {
    return if (index in 0..lastIndex) this[index] else ""
}

/**
 * Trimmed pieces without = are skipped, and a later duplicate overwrites an earlier one. For
 * example, a=1&a=2&b gives {a=2}.
 */
@Keep
fun URI.extractQueryParams(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    val queryParamsString = rawQuery ?: return map
        val values = queryParamsString.split("&").map { it.trim() }
        values.forEach { item ->
            val valuesPairs = item.split("=", limit = 2).map { it.trim() }
            if (valuesPairs.size == 2) {
                map[Uri.decode(valuesPairs[0])] = Uri.decode(valuesPairs[1])
            }
        }

    return map
}
