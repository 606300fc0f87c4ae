package query

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import qjson.QJson

/**
 * The segment queries to run, as sent by the server: each query's command tree, its checksum, the
 * queries each event name concerns, and the lookup lists the command trees index into.
 */
data class QueryEngineState(
    val queries: Map<String, QJson>,
    val checksums: Map<String, String>,
    val dependencies: Map<String, List<String>>,
    val literals: List<String>,
    val events: List<String>,
    val properties: List<List<String>>,
    val ahoCorasick: List<List<Map<String, Int>>>,
    val subexpressions: List<QJson>,
) {
    companion object {
        fun serializer(): KSerializer<QueryEngineState> = Serializer

        /** A command tree from JSON (see QJson for the form). */
        fun qjson(json: JsonElement): QJson = when (json) {
            is JsonNull -> QJson.QJsonPrimitive.QNull
            is JsonArray -> QJson.QArray(json.map(::qjson))
            is JsonObject -> json["f"]?.let { QJson.FunctionRef(it.jsonPrimitive.content) }
                ?: QJson.QCall(json.getValue("c").jsonPrimitive.content, json["a"]?.jsonArray?.map(::qjson).orEmpty())
            is JsonPrimitive -> when {
                json.isString -> QJson.QJsonPrimitive.QString(json.content)
                json.booleanOrNull != null -> QJson.QJsonPrimitive.QBoolean(json.booleanOrNull!!)
                json.longOrNull != null -> QJson.QJsonPrimitive.QIndex(json.longOrNull!!)
                else -> QJson.QJsonPrimitive.QNumber(json.doubleOrNull ?: throw IllegalArgumentException("Not a query value: $json"))
            }
        }
    }

    private object Serializer : KSerializer<QueryEngineState> {
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("query.QueryEngineState")

        override fun serialize(encoder: Encoder, value: QueryEngineState) =
            throw UnsupportedOperationException("Queries are only read")

        override fun deserialize(decoder: Decoder): QueryEngineState {
            val json = (decoder as JsonDecoder).decodeJsonElement().jsonObject
            fun obj(key: String) = json[key]?.jsonObject ?: JsonObject(emptyMap())
            fun arr(key: String) = json[key]?.jsonArray ?: JsonArray(emptyList())
            fun strings(e: JsonElement) = e.jsonArray.map { it.jsonPrimitive.content }
            return QueryEngineState(
                queries = obj("queries").mapValues { qjson(it.value) },
                checksums = obj("checksums").mapValues { it.value.jsonPrimitive.content },
                dependencies = obj("dependencies").mapValues { strings(it.value) },
                literals = strings(arr("literals")),
                events = strings(arr("events")),
                properties = arr("properties").map(::strings),
                ahoCorasick = arr("ahoCorasick").map { trie -> trie.jsonArray.map { node -> node.jsonObject.mapValues { it.value.jsonPrimitive.int } } },
                subexpressions = arr("subexpressions").map(::qjson),
            )
        }
    }
}
