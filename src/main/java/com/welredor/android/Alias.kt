package com.welredor.android

/** One identity of the user: an id under a tag (for example "email_sha256"). */
data class Alias(val tag: String, val id: String) {
    companion object {
        @JvmStatic
        fun create(tag: String, id: String): Alias = Alias(tag, id)
    }
}
