package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import model.StateContent
import values.CRDTStateValue
import xi.NumericValue

/**
 * Parses what CRDTStateJson.serializeState writes back into a CRDTState: null is Empty, a string
 * a Failure, and an array a node: an optional command string ("p3m"), then either the elements of
 * an operation list or a group (group command "w", "u<n>" or "x<n>", its cutoff, and an object of
 * nested states; an unbounded group has neither command nor cutoff).
 */
internal object CutoffBuilder {
    /** How group keys are read: numbers by default, strings when the cutoff is a string. */
    enum class BuildMode { DefaultMode, StringMode }

    private val commandPattern = Regex("([pmvn])([0-9]*)")

    fun fromJson(json: JsonElement): CRDTState =
        CRDTState(
            try {
                parse(json)
            } catch (e: IllegalArgumentException) {
                DefaultValues.Failure(e.message ?: "{bad state}")
            },
        )

    private fun parse(json: JsonElement): DefaultValues<CRDTStateValue> =
        when (json) {
            is JsonNull -> DefaultValues.Empty
            is JsonPrimitive -> if (json.isString) DefaultValues.Failure(json.content) else DefaultValues.Failure("{bad state}")
            is JsonObject -> DefaultValues.Failure("{bad state}")
            is JsonArray -> parseNode(json)
        }

    private fun parseNode(items: JsonArray): DefaultValues<CRDTStateValue> {
        val first = items.firstOrNull()
        val commandString = (first as? JsonPrimitive)?.takeIf { it.isString && commandPattern.replace(it.content, "").isEmpty() }?.content
        val commands = commandString?.let { parseCommands(it) } ?: emptyList()
        val rest = if (commandString != null) items.drop(1) else items
        val obj = rest.lastOrNull() as? JsonObject
            ?: return DefaultValues.Success(
                CRDTStateValue(commandString?.let { commands }, StateContent.Ops(rest.map { parseTupleElement(it) })),
            )
        val header = rest.dropLast(1)
        val groupCmdString = (header.firstOrNull() as? JsonPrimitive)?.content ?: ""
        val cutoff = header.getOrNull(1)
        return dispatch(
            cutoff,
            ParseFromCutoffClosure(commands, groupCmdString, obj),
            ParseFromCutoffClosure2(commands, groupCmdString, obj),
            ParseFromCutoffClosure3(commands, groupCmdString, obj),
            ParseFromCutoffClosure4,
            ParseFromCutoffClosure5,
        )
    }

    private fun parseTupleElement(json: JsonElement): DefaultValues<NumericValue> =
        dispatch(
            json,
            ParseParseTupleElementClosure,
            ParseParseTupleElementClosure2,
            ParseParseTupleElementClosure3,
            ParseParseTupleElementClosure4,
            ParseParseTupleElementClosure5,
        )

    private fun <T> dispatch(
        json: JsonElement?,
        onNull: () -> T,
        onString: (String) -> T,
        onNumber: (NumericValue) -> T,
        onArray: (JsonArray) -> T,
        onObject: (JsonObject) -> T,
    ): T =
        when (json) {
            null, is JsonNull -> onNull()
            is JsonPrimitive ->
                if (json.isString) {
                    onString(json.content)
                } else {
                    onNumber(NumericValue(json.doubleOrNull ?: throw IllegalArgumentException("{not a number}")))
                }
            is JsonArray -> onArray(json)
            is JsonObject -> onObject(json)
        }

    private fun parseCommands(s: String): List<PrimitiveOperation> =
        commandPattern.findAll(s).map { match ->
            val count = match.groupValues[2].takeIf { it.isNotEmpty() }?.toInt() ?: 1
            when (match.groupValues[1]) {
                "p" -> PrimitiveOperation.Add(count)
                "m" -> PrimitiveOperation.Mul(count)
                "v" -> PrimitiveOperation.Max(count)
                else -> PrimitiveOperation.Min(count)
            }
        }.toList()

    /** Builds a group node from its parsed parts; cutoff is a String in StringMode, else a NumericValue. */
    fun build(
        cutoff: Any?,
        cmds: List<PrimitiveOperation>,
        groupCmdString: String,
        obj: JsonObject,
        mode: BuildMode,
    ): CRDTStateValue {
        val content =
            if (mode == BuildMode.StringMode || groupCmdString.isEmpty()) {
                val states = HashMap<String, CRDTState>()
                obj.forEach(ParseParseUnboundedStringGroupClosure(states))
                StateContent.Groups(group(groupCmdString, cutoff as String?, states))
            } else {
                val states = obj.entries.associate { (k, v) -> NumericValue(k.toDouble()) to fromJson(v) }
                StateContent.NumericGroups(group(groupCmdString, cutoff as NumericValue?, states))
            }
        return CRDTStateValue(cmds.takeIf { it.isNotEmpty() }, content)
    }

    private fun <K : Comparable<K>> group(cmd: String, cutoff: K?, states: Map<K, CRDTState>): CRDTGroup<K> {
        val count = cmd.drop(1).takeIf { it.isNotEmpty() }?.toInt() ?: 1
        return when {
            cmd.isEmpty() -> CRDTGroup.Unbounded(states)
            cmd == "w" -> CRDTGroup.Windowed(cutoff, states)
            cmd.startsWith("u") -> CRDTGroup.UniqueLimit(count, cutoff, states)
            cmd.startsWith("x") -> CRDTGroup.CountLimit(count, cutoff, states)
            else -> throw IllegalArgumentException("{bad group command $cmd}")
        }
    }
}
