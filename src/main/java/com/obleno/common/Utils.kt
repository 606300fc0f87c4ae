package com.obleno.common

import android.content.Context
import android.os.Build
import com.obleno.common.exceptions.Not2xxHTTPStatusCodeException
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.PrintWriter
import java.io.Serializable
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL

object Utils {

    enum class HttpMethodEnum(val rawValue: String) {
        GET("GET"),
        POST("POST")
    }

    /**
     * Blocking HTTP call. Returns the body and the response headers; a status outside 2xx throws
     * [Not2xxHTTPStatusCodeException].
     */
    @JvmStatic
    fun synchronousApiCall(
        urlString: String,
        httpMethod: HttpMethodEnum,
        headers: Map<String, String>?,
        body: ByteArray?,
        timeout: Int?
    ): Pair<String?, Map<String, MutableList<String>>?>? {
        val connection = URL(urlString).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = httpMethod.rawValue
            timeout?.let {
                connection.connectTimeout = it
                connection.readTimeout = it
            }
            headers?.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (body != null && httpMethod == HttpMethodEnum.POST) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            val status = connection.responseCode
            if (status !in 200..299) {
                throw Not2xxHTTPStatusCodeException(status)
            }
            val data = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            val responseHeaders = connection.headerFields
                .filterKeys { it != null }
                .mapValues { it.value.toMutableList() }
            return Pair(data, responseHeaders)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Copies a serializable value through serialization; null and failures give null.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable> deepCopy(value: T?): T? {
        if (value == null) return null
        return try {
            val bytes = ByteArrayOutputStream()
            ObjectOutputStream(bytes).use { it.writeObject(value) }
            ObjectInputStream(ByteArrayInputStream(bytes.toByteArray())).use { it.readObject() as T }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * VERSION_NAME of the named BuildConfig class, or null when the class is not there.
     */
    @JvmStatic
    fun getBuildVersionName(className: String): String? {
        return try {
            Class.forName(className).getField("VERSION_NAME").get(null) as? String
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    @JvmStatic
    fun getPackageVersionName(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getPackageVersionCode(context: Context): String? {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toString() else info.versionCode.toString()
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun printStackTraceInString(throwable: Throwable): String {
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    @JvmStatic
    fun getDefaultUserAgent(): String = System.getProperty("http.agent") ?: "Android"
}
