package com.welredor.android.state

import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * The state synchroniser of the former state format: it keeps the registered user (user id and
 * the external state) on the device until it is cleared for that user (state.rx.UserStateClearer).
 */
class LegacyStateSynchroniserImpl(@JvmField val repository: StateRepository<Pair<String, String>>) {
    constructor(prefs: SharedPreferences) : this(StateRepository(prefs, KEY_USER, UserAdapter))

    /** The registered user as a JSON array: [user id, external state]. */
    private object UserAdapter : JsonAdapter<Pair<String, String>>() {
        override fun fromJson(reader: JsonReader): Pair<String, String> {
            reader.beginArray()
            val user = Pair(reader.nextString(), reader.nextString())
            reader.endArray()
            return user
        }

        override fun toJson(writer: JsonWriter, value: Pair<String, String>?) {
            writer.beginArray().value(value!!.first).value(value.second).endArray()
        }
    }

    private companion object {
        const val KEY_USER = "legacy_user"
    }
}
