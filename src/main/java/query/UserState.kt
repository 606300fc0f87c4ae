package query

import com.welredor.queryengine.state.CRDTStateJson
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The states of a user's queries by query id. */
data class UserState(val states: Map<String, QueryState2>) {
    /**
     * JSON of the engine's query states: per query its checksum, result ({"output": Boolean}), CRDT
     * state and activations.
     */
    fun toJson(): String = buildJsonObject {
        states.forEach { (id, s) ->
            put(id, buildJsonObject {
                put("checksum", s.checksum)
                put("result", buildJsonObject { put("output", s.output.value) })
                put("state", CRDTStateJson.serializeState(s.state))
                put("activations", buildJsonObject { s.tags.forEach { (k, v) -> put(k, JsonArray(v.map(::JsonPrimitive))) } })
            })
        }
    }.toString()
}
