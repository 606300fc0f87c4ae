package com.welredor.queryengine.state

import model.StateContent
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Collapses empty arrays to null, unwraps single-element arrays and drops null object entries.
internal fun simplifyJson(input: JsonElement): JsonElement =
    when {
        // An empty array becomes null, and a parent object then keeps that key with a null value,
        // because only entries that were already null are dropped.
        input is JsonArray && input.isEmpty() -> JsonNull
        // A one-element array becomes its element, so [[5]] simplifies to 5 and not to an array.
        input is JsonArray && input.size == 1 -> simplifyJson(input[0])
        // Arrays of two or more keep their length, so the index of each child inside this array is
        // unchanged.
        input is JsonArray -> JsonArray(input.map(::simplifyJson))
        input is JsonObject ->
            JsonObject(
                input.mapNotNull { (k, v) ->
                    if (v is JsonNull) null else k to simplifyJson(v)
                }
                    .toMap(),
            )

        else -> input
    }

/**
 * Each CRDTGroup subtype gets its own handler, so one call can pull the same field from whichever
 * subtype is present.
 */
private fun <T> CRDTGroup.dispatchGroup(
    fUnbounded: (CRDTGroup.Unbounded) -> T,
    fWindowed: (CRDTGroup.Windowed) -> T,
    fUniqueLimit: (CRDTGroup.UniqueLimit) -> T,
    fCountLimit: (CRDTGroup.CountLimit) -> T,
): T =
    when (this) {
        is CRDTGroup.Unbounded -> fUnbounded(this)
        is CRDTGroup.Windowed -> fWindowed(this)
        is CRDTGroup.UniqueLimit -> fUniqueLimit(this)
        is CRDTGroup.CountLimit -> fCountLimit(this)
    }

/**
 * Each operation is written as one character, so a list of commands can be joined into a single
 * string and each character read back as one operation.
 */
private fun PrimitiveOperation.operationCode() =
    when (this) {
        is PrimitiveOperation.Add -> 'p'
        is PrimitiveOperation.Mul -> 'm'
        is PrimitiveOperation.Max -> 'v'
        is PrimitiveOperation.Min -> 'n'
    }

internal fun CRDTState.serializeState(): JsonElement =
    when (val value = value) {
        is DefaultValues.Failure -> JsonPrimitive(value.value)
        is DefaultValues.Empty -> JsonNull
        is DefaultValues.Success -> {
            // Group content is always a list of up to three entries in a fixed order: command,
            // then future or cutoff, then group. listOfNotNull drops a null entry, which moves the
            // later entries forward.
            val dataContent =
                when (val content = value.value.content) {
                    is StateContent.Values ->
                        content.elements.map {
                            when (it) {
                                // Every element yields one entry, with Empty as null, so positions
                                // in the output follow the positions in elements.
                                DefaultValues.Empty -> JsonNull
                                is DefaultValues.Failure -> JsonPrimitive(it.value)
                                is DefaultValues.Success -> JsonPrimitive(it.value.number)
                            }
                        }

                    is StateContent.NumberGroup ->
                        listOfNotNull(
                            content.group.dispatchGroup(
                                CRDTGroup.Unbounded::groupCommand,
                                CRDTGroup.Windowed::groupCommand,
                                CRDTGroup.UniqueLimit::groupCommand,
                                CRDTGroup.CountLimit::groupCommand,
                            ),
                            content.group.dispatchGroup(
                                { it.future.toJson() },
                                { it.future.toJson() },
                                { it.future.toJson() },
                                { it.future.toJson() },
                            ),
                            content.group.dispatchGroup(
                                { it.group.toJson { key -> key.number } },
                                { it.group.toJson { key -> key.number } },
                                { it.group.toJson { key -> key.number } },
                                { it.group.toJson { key -> key.number } },
                            ),
                        )

                    is StateContent.StringGroup ->
                        listOfNotNull(
                            content.group.dispatchGroup(
                                CRDTGroup.Unbounded::groupCommand,
                                CRDTGroup.Windowed::groupCommand,
                                CRDTGroup.UniqueLimit::groupCommand,
                                CRDTGroup.CountLimit::groupCommand,
                            ),
                            content.group.dispatchGroup(
                                CRDTGroup.Unbounded::stringCutoff,
                                CRDTGroup.Windowed::stringCutoff,
                                CRDTGroup.UniqueLimit::stringCutoff,
                                CRDTGroup.CountLimit::stringCutoff,
                            ),
                            content.group.dispatchGroup(
                                { it.group.toJson { key -> key.string } },
                                { it.group.toJson { key -> key.string } },
                                { it.group.toJson { key -> key.string } },
                                { it.group.toJson { key -> key.string } },
                            ),
                        )
                }

            // Pending commands, if any, are prepended as a single string of operation codes.
            val data =
                value.value.commands?.let {
                    // Commands go in front of the content, so the data array starts with a string
                    // such as "pm" for Add then Mul, followed by the content.
                    listOf(
                        JsonPrimitive(
                            it.joinToString("") { it.operationCode().toString() },
                        ),
                    ) + dataContent
                } ?: dataContent

            // A Success value is always written as an array, even when it is empty or has one
            // entry.
            JsonArray(data)
        }
    }
