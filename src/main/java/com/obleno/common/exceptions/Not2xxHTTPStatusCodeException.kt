package com.obleno.common.exceptions

/**
 * Thrown by a blocking API call whose response status is not 2xx.
 */
class Not2xxHTTPStatusCodeException(val httpStatusCode: Int) : Exception("HTTP status code $httpStatusCode")
