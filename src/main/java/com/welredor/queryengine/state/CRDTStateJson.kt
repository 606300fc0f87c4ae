/*
 * Turns a CRDTState into a JSON tree and provides a generic cleanup pass for such trees.
 * serializeState reads the state's outcome, then its content kind, and for group content runs
 * three dispatchGroup passes through the per-subtype closures. Any pass that returns null is
 * dropped. Pending commands become one leading string built from per-command codes. simplifyJson
 * is separate and is not called by serializeState.
 */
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
        // Empty arrays are tested before the single-element case, so [[]] unwraps to [] and then
        // becomes JsonNull.
        input is JsonArray && input.isEmpty() -> JsonNull
        // A single element is replaced by its own simplified form, so [[5]] becomes 5 and [1]
        // becomes 1.
        input is JsonArray && input.size == 1 -> simplifyJson(input[0])
        // Each element is simplified on its own, so [1,[2]] becomes [1,2].
        input is JsonArray -> JsonArray(input.map(::simplifyJson))
        // Only entries that are already JsonNull are removed. A value that turns into JsonNull
        // during simplification stays, so {"a":[]} becomes {"a":null}.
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
 * Picks the function that matches this group's subtype. The when has no else branch, so it must
 * cover every CRDTGroup subtype, and a new subtype needs its own parameter here.
 */
private fun <K : Comparable<K>, T> CRDTGroup<K>.dispatchGroup(
    fUnbounded: (CRDTGroup.Unbounded<K>) -> T,
    fWindowed: (CRDTGroup.Windowed<K>) -> T,
    fUniqueLimit: (CRDTGroup.UniqueLimit<K>) -> T,
    fCountLimit: (CRDTGroup.CountLimit<K>) -> T,
): T =
    when (this) {
        is CRDTGroup.Unbounded -> fUnbounded(this)
        is CRDTGroup.Windowed -> fWindowed(this)
        is CRDTGroup.UniqueLimit -> fUniqueLimit(this)
        is CRDTGroup.CountLimit -> fCountLimit(this)
    }

/**
 * Each operation is written as one character (followed by its count when that is not 1), so a
 * list of commands can be joined into a single string and read back operation by operation.
 */
internal object CRDTStateJson {
/**
 * Each operation kind gets its own character. The characters must stay distinct so that a joined
 * command string can be split back into operations.
 */
fun operationCode(op: PrimitiveOperation) =
    when (op) {
        is PrimitiveOperation.Add -> 'p'
        is PrimitiveOperation.Mul -> 'm'
        is PrimitiveOperation.Max -> 'v'
        is PrimitiveOperation.Min -> 'n'
    }

/**
 * A Failure becomes a bare primitive of its value, Empty becomes JsonNull, and only Success
 * produces an array.
 */
fun serializeState(state: CRDTState): JsonElement =
    when (val value = state.value) {
        is DefaultValues.Failure -> JsonPrimitive(value.value)
        is DefaultValues.Empty -> JsonNull
        is DefaultValues.Success -> {
            // Each content kind becomes a list of elements. Numeric and string groups share the
            // command closures but use different cutoff and group-object translations.
            val dataContent =
                when (val content = value.value.content) {
                    is StateContent.Ops ->
                        content.value.map {
                            // Each operation slot keeps its position in the output, and an Empty
                            // slot becomes null rather than being dropped.
                            when (it) {
                                // Empty is compared by equality, while the other two cases are
                                // matched by type.
                                DefaultValues.Empty -> JsonNull
                                is DefaultValues.Failure -> JsonPrimitive(it.value)
                                is DefaultValues.Success -> JsonPrimitive(it.value.number)
                            }
                        }

                    is StateContent.NumericGroups ->
                        listOfNotNull(
                            content.value.dispatchGroup(
                                SerializeGroupCommandClosure,
                                SerializeGroupCommandClosure2,
                                SerializeGroupCommandClosure3,
                                SerializeGroupCommandClosure4,
                            ),
                            content.value.dispatchGroup(
                                SerializeTranslateNumberGroupCutoffClosure,
                                SerializeTranslateNumberGroupCutoffClosure2,
                                SerializeTranslateNumberGroupCutoffClosure3,
                                SerializeTranslateNumberGroupCutoffClosure4,
                            ),
                            content.value.dispatchGroup(
                                SerializeTranslateNumberGroupGroupObjClosure,
                                SerializeTranslateNumberGroupGroupObjClosure2,
                                SerializeTranslateNumberGroupGroupObjClosure3,
                                SerializeTranslateNumberGroupGroupObjClosure4,
                            ),
                        )

                    is StateContent.Groups ->
                        listOfNotNull(
                            content.value.dispatchGroup(
                                SerializeGroupCommandClosure,
                                SerializeGroupCommandClosure2,
                                SerializeGroupCommandClosure3,
                                SerializeGroupCommandClosure4,
                            ),
                            content.value.dispatchGroup(
                                SerializeTranslateStringGroupCutoffClosure,
                                SerializeTranslateStringGroupCutoffClosure2,
                                SerializeTranslateStringGroupCutoffClosure3,
                                SerializeTranslateStringGroupCutoffClosure4,
                            ),
                            content.value.dispatchGroup(
                                SerializeTranslateStringGroupGroupObjClosure,
                                SerializeTranslateStringGroupGroupObjClosure2,
                                SerializeTranslateStringGroupGroupObjClosure3,
                                SerializeTranslateStringGroupGroupObjClosure4,
                            ),
                        )
                }

            // Pending commands, if any, are prepended as a single string of operation codes.
            val data =
                value.value.commands?.let {
                    // A null commands list adds no leading element. An empty list still prepends
                    // "". A command whose closure returns null adds no characters.
                    listOf(
                        JsonPrimitive(
                            it.joinToString("") { SerializePrintPrimitiveCommandsClosure(it) ?: "" },
                        ),
                    ) + dataContent
                } ?: dataContent

            // The result is returned without simplifyJson, so empty or one-element arrays are kept
            // as they are.
            JsonArray(data)
        }
    }
}
