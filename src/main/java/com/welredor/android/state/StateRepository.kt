package com.welredor.android.state

import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter

/**
 * One value of the state synchronisers kept on the device: stored as JSON under its key, and
 * removed when null is stored.
 */
class StateRepository<T : Any>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val adapter: JsonAdapter<T>,
) {
    fun get(): T? = prefs.getString(key, null)?.let { adapter.fromJson(it) }

    fun store(value: T?) {
        val editor = prefs.edit()
        if (value == null) editor.remove(key) else editor.putString(key, adapter.toJson(value))
        editor.apply()
    }
}
