package com.welredor.queryengine

import kotlinx.serialization.json.Json

/** The JSON settings of the query engine's states. */
object PJson {
    val json = Json { ignoreUnknownKeys = true }
}
