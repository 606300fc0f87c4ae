/*
 * Evaluates trees of QJson values by turning every call or function reference into a lookup of a
 * command function by short name, and adds helpers that decode command arguments. evaluate
 * converts primitives directly, evaluates arrays item by item, and sends calls through runCommand
 * to the commandFunctions map. The Lookups passed along every call holds the tables that QIndex
 * arguments resolve against. The extension helpers pad argument lists with defaults, run a
 * referenced command over array items, resolve names and literals, and rebuild an AhoCorasickTrie
 * from its per-node maps.
 */
package com.welredor.queryengine.interpreter

import com.welredor.android.rhinoengine.NativeStateSyncEngine.SegmentNumberSource
import com.welredor.queryengine.queries.Predicates
import com.welredor.queryengine.queries.Queries
import qjson.QJson
import qjson.QJson.FunctionRef
import qjson.QJson.QArray
import qjson.QJson.QCall
import qjson.QJson.QJsonPrimitive.QBoolean
import qjson.QJson.QJsonPrimitive.QIndex
import qjson.QJson.QJsonPrimitive.QNull
import qjson.QJson.QJsonPrimitive.QNumber
import qjson.QJson.QJsonPrimitive.QString
import structures.AhoCorasickTrie
import structures.PropertyNames
import com.welredor.queryengine.interpreter.Interpreter.Lookups

/**
 * The segment number source is handed to both predicates and queries and is not kept as a field.
 */
class Interpreter<P>(segmentNumberSource: SegmentNumberSource) {
    /**
     * Each QIndex argument is used as a position in one of these lists after toInt, so an index
     * past the end throws IndexOutOfBoundsException instead of returning a default.
     */
    data class Lookups(val literalsLookup: List<String>,
                       val eventsLookup: List<String>,
                       val propertiesLookup: List<List<String>>,
                       val ahoCorasickLookup: List<List<Map<String, Int>>>,
                       val subexpressionsLookup: SubexpressionsLookup) {
    }

    /**
     * Declared before commandFunctions, so it is already initialized when the closures below are
     * built from this interpreter.
     */
    val predicates = Predicates<P>(segmentNumberSource)

    // The commands are written for the property type they use; P is erased at run time.
    @Suppress("UNCHECKED_CAST")
    private fun <T> self(): Interpreter<T> = this as Interpreter<T>
    val queries = Queries<P>(segmentNumberSource)

    /**
     * Built eagerly at construction. Each function receives the shared lookups, the name it was
     * called under and its raw, unevaluated arguments, so every command decides for itself which
     * arguments to evaluate or resolve.
     */
    val commandFunctions: Map<String, (Lookups, String, List<QJson>) -> Any?>
            = mapOf(
            "af_i" to InterpreterCommandToFunctionClosure(self()),
            "af_l" to InterpreterCommandToFunctionClosure2(self()),
            "af_m" to InterpreterCommandToFunctionClosure3(self()),
            "af_n" to InterpreterCommandToFunctionClosure4(self()),
            "af_p" to InterpreterCommandToFunctionClosure5(self()),
            "af_s" to InterpreterCommandToFunctionClosure6(self()),
            "af_u" to InterpreterCommandToFunctionClosure7(this),
            "af_x" to InterpreterCommandToFunctionClosure8(this),
            "as" to InterpreterCommandToFunctionClosure9(self()),
            "os" to InterpreterCommandToFunctionClosure10(self()),
            "acs_" to InterpreterCommandToFunctionClosure11(self()),
            "pacs" to InterpreterCommandToFunctionClosure12(self()),
            "cw" to InterpreterCommandToFunctionClosure13(self()),
            "ftn" to InterpreterCommandToFunctionClosure14(self()),
            "ltn" to InterpreterCommandToFunctionClosure15(self()),
            "sq" to InterpreterCommandToFunctionClosure16(self()),
            "vq" to InterpreterCommandToFunctionClosure17(self()),
            "mxw" to InterpreterCommandToFunctionClosure18(self()),
            "ifp" to InterpreterCommandToFunctionClosure19(self()),
            "itp" to InterpreterCommandToFunctionClosure20(self()),
            "isp" to InterpreterCommandToFunctionClosure21(self()),
            "lm" to InterpreterCommandToFunctionClosure22(self()),
            "tw" to InterpreterCommandToFunctionClosure23(self()),
            "acq" to InterpreterCommandToFunctionClosure24(self()),
            "ocq" to InterpreterCommandToFunctionClosure25(self()),
            "scq" to InterpreterCommandToFunctionClosure26(self()),
            "sw" to InterpreterCommandToFunctionClosure27(self()),
            "e_" to InterpreterCommandToFunctionClosure28(self()),
            "fm" to InterpreterCommandToFunctionClosure29(self()),
            "n_" to InterpreterCommandToFunctionClosure30(self()),
            "g_" to InterpreterCommandToFunctionClosure31(self()),
            "ge_" to InterpreterCommandToFunctionClosure32(self()),
            "l_" to InterpreterCommandToFunctionClosure33(self()),
            "le_" to InterpreterCommandToFunctionClosure34(self()),
            "s" to InterpreterCommandToFunctionClosure35(self()),
            "s_" to InterpreterCommandToFunctionClosure36(self()),
            "pe" to InterpreterCommandToFunctionClosure37(self()),
            "pn" to InterpreterCommandToFunctionClosure38(self()),
            "pg" to InterpreterCommandToFunctionClosure39(self()),
            "pge" to InterpreterCommandToFunctionClosure40(self()),
            "pl" to InterpreterCommandToFunctionClosure41(self()),
            "ple" to InterpreterCommandToFunctionClosure42(self()),
            "ps" to InterpreterCommandToFunctionClosure43(self()),
            "pc" to InterpreterCommandToFunctionClosure44(self()),
            "pc_" to InterpreterCommandToFunctionClosure45(self()),
            "t" to InterpreterCommandToFunctionClosure46(self()),
            "i_" to InterpreterCommandToFunctionClosure47(self()),
            "g" to InterpreterCommandToFunctionClosure48(self()),
            "ge" to InterpreterCommandToFunctionClosure49(self()),
            "l" to InterpreterCommandToFunctionClosure50(self()),
            "le" to InterpreterCommandToFunctionClosure51(self()),
            "nt" to InterpreterCommandToFunctionClosure52(self()),
            "e" to InterpreterCommandToFunctionClosure53(self()),
            "n0" to InterpreterCommandToFunctionClosure54(self()),
            "n" to InterpreterCommandToFunctionClosure55(self()),
            "o" to InterpreterCommandToFunctionClosure56(self()),
            "a" to InterpreterCommandToFunctionClosure57(self()),
            "c" to InterpreterCommandToFunctionClosure58(self()),
            "c_" to InterpreterCommandToFunctionClosure59(self()),
            "cx" to InterpreterCommandToFunctionClosure60(self()),
            "cl_" to InterpreterCommandToFunctionClosure61(self()),
            "w" to InterpreterCommandToFunctionClosure62(self()),
            "x" to InterpreterCommandToFunctionClosure63(self()),
            "y" to InterpreterCommandToFunctionClosure64(self()),
            "y_" to InterpreterCommandToFunctionClosure65(self()),
            "z" to InterpreterCommandToFunctionClosure66(self()),
            "z_" to InterpreterCommandToFunctionClosure67(this),
            "tb" to InterpreterCommandToFunctionClosure68(this),
            "te" to InterpreterCommandToFunctionClosure69(this),
            "te_" to InterpreterCommandToFunctionClosure70(this),
            "tg" to InterpreterCommandToFunctionClosure71(this),
            "tg_" to InterpreterCommandToFunctionClosure72(this),
            "tge" to InterpreterCommandToFunctionClosure73(this),
            "tge_" to InterpreterCommandToFunctionClosure74(this),
            "tl" to InterpreterCommandToFunctionClosure75(this),
            "tl_" to InterpreterCommandToFunctionClosure76(this),
            "tle" to InterpreterCommandToFunctionClosure77(this),
            "tle_" to InterpreterCommandToFunctionClosure78(this),
            "tn" to InterpreterCommandToFunctionClosure79(this),
            "tn_" to InterpreterCommandToFunctionClosure80(this),
            "ref" to InterpreterCommandToFunctionClosure81(this),
            "dscq" to InterpreterCommandToFunctionClosure82(self()))


    /**
     * A missing name and a command that returns null both end in the IllegalArgumentException,
     * because the elvis operator only sees a null result; this is why the return type can be
     * non-null Any.
     */
    fun runCommand(lookups: Lookups, name: String, args: List<QJson>): Any {
        return commandFunctions.get(name)?.invoke(lookups, name, args) ?: throw IllegalArgumentException("Not implemented command \"${name}\"")
    }

    /**
     * A QIndex evaluates to its number as a Double, for example index 3 gives 3.0, and a
     * FunctionRef runs its command with an empty argument list.
     */
    fun evaluate(lookups: Lookups, ref: QJson): Any? = when (ref) {
        is QNull -> null
        is QIndex -> ref.index.toDouble()
        is QBoolean -> ref.value
        is QNumber -> ref.value
        is QString -> ref.value
        is QArray -> ref.items.map { evaluate(lookups, it) }
        is QCall -> runCommand(lookups, ref.name, ref.args)
        is FunctionRef -> runCommand(lookups, ref.name, emptyList())
    }

    /**
     * Pairs raw subexpressions with a mutable map from Int to evaluated value, so anything that
     * writes into parsed changes it for every user of the same Lookups.
     */
    data class SubexpressionsLookup(val unparsed: List<QJson>, val parsed: MutableMap<Int, Any?> )

    /**
     * Argument-less references to the "i_" and "t" commands; evaluating either runs that command
     * with no arguments.
     */
    object ReferenceConstants {
        val indexRef = FunctionRef("i_")
        val textRef = FunctionRef("t")
    }
}

    /**
     * Appends defaults from the end of the defaults list until count is reached, if there are
     * enough defaults. With defaults [a, b, c] and count 3, a one-item list gets [b, c] and a full
     * list gets nothing. A list shorter by three or more gets all of a, b and c, so the result can
     * stay shorter than count. A list longer than count throws.
     */
    fun Interpreter<*>.padArguments(list: List<QJson>,
                     count: Int,
                     vararg defaults: QJson): List<QJson> {
        // The caller's list is copied before items are added, so it is left unchanged.
        val l = list.toMutableList();
        val elementsToAdd = count - l.size;
        if (elementsToAdd < 0) throw IllegalArgumentException("Requested element count ${elementsToAdd} is less than zero.")
        val toAdd: List<QJson> =
            when (elementsToAdd) {
                0 -> emptyList()
                in defaults.size..Int.MAX_VALUE -> defaults.toList()
                1 -> listOf(defaults[defaults.size - 1])
                else -> (defaults.size - elementsToAdd..defaults.size - 1).map({ defaults.get(it) })
            }
        l.addAll(toAdd)
        return l;
    }

    // Expects [function ref, property names, array]: runs the referenced command on each array item
    // and hands the property names and the results to the combiner.
    fun <T, R> Interpreter<*>.applyFunctionToItems(lookups: Lookups,
                                                    args: List<QJson>,
                                                    combine: (PropertyNames, List<Any>) -> (T) -> R): (T) -> R {
        // A first argument that is not a FunctionRef or a third that is not a QArray fails with
        // ClassCastException.
        require(args.size == 3)
        val functionName = (args[0] as FunctionRef).name
        val items = (args[2] as QArray).items
        // Each item is passed unevaluated as the single argument of the command, and every command
        // has run before the property names are resolved.
        val results = items.map { runCommand(lookups, functionName, listOf(it)) }
        val propertyNames = resolvePropertyNames(lookups, args[1])
        return combine(PropertyNames(propertyNames), results)
    }

    /**
     * An array of strings is used as is; an empty array passes the all check and yields an empty
     * list.
     */
    fun Interpreter<*>.resolvePropertyNames(lookups: Lookups, ref: QJson): List<String> = when {
        ref is QIndex -> lookups.propertiesLookup.get(ref.index.toInt())
        ref is QArray && ref.items.all { it is QString } -> ref.items.map { (it as QString).value }
        else -> throw IllegalArgumentException(
                "Not a string or list of strings: " + ref)
    }

    /**
     * Unlike resolveLiteral, a QNull here throws instead of giving null.
     */
    fun Interpreter<*>.resolveEventName(lookups: Lookups, ref: QJson): String =
            when (ref) {
                is QIndex -> lookups.eventsLookup.get(ref.index.toInt())
                is QString -> ref.value
                else -> throw IllegalArgumentException("Not a string or int: " + ref)
            }

    /**
     * QNull maps to null, so callers must handle a missing literal.
     */
    fun Interpreter<*>.resolveLiteral(lookups: Lookups, ref: QJson): String? =
            when (ref) {
                is QIndex -> lookups.literalsLookup.get(ref.index.toInt())
                is QString -> ref.value
                is QNull -> null
                else -> throw IllegalArgumentException("Not a string or int: " + ref)
            }



    /**
     * Only an index into ahoCorasickLookup is accepted; inline tries throw. Each node is a map
     * whose keys are transition characters except the metadata keys, and whose values are target
     * node positions.
     */
    fun Interpreter<*>.buildAhoCorasick(lookups: Lookups, ref: QJson): AhoCorasickTrie {
        val index = ref as? QIndex ?: throw IllegalArgumentException("Must be a reference (index), was: " + ref)

        val ggg = lookups.ahoCorasickLookup.get(index.index.toInt())
        // Each node's map becomes a list of key-value pairs in the map's iteration order, which
        // fixes the order of that node's transitions.
        val hhh = ggg.map { it.toList() }

        // "su" (suffix link) and "te" (terminal flag) are node metadata, the rest are transitions
        val outer = hhh.map { it.filter { it.first != "su" && it.first != "te" } }
                .map {
                    // Only the first character of each transition key is kept; an empty key throws
                    // NoSuchElementException.
                    it.map { Pair<Char, Int>(it.first.first(), it.second) }
                }.map { it.unzip() }.unzip()

        // For node {"a": 1, "b": 2, "su": 0} the two unzips give chars [a, b] here and targets [1,
        // 2] in jjj, at the same node position.
        val iii = outer.component1()
        val jjj = outer.component2()

        // A node with no "su" entry gets suffix link 0.
        val suffixes = IntArray(hhh.size, {
            hhh[it].find { it.first == "su" }?.second ?: 0
        })

        // Only the presence of "te" counts; its stored value is ignored.
        val te = BooleanArray(hhh.size, {
            hhh[it].any { it.first == "te" }
        })

        // Character and target arrays stay parallel: index i of a node's chars goes with index i
        // of its targets.
        val iiiOut: Array<CharArray> = iii.map {
            it.toCharArray()
        }.toTypedArray()

        val jjjOut: Array<IntArray> = jjj.map {
            it.toIntArray()
        }.toTypedArray()


        // All four arrays have one entry per node, in the order of the lookup entry.
        return AhoCorasickTrie(iiiOut, jjjOut, suffixes, te)
    }

/** A predicate over any evaluated value, as the predicate commands return them. */
typealias GeneralPredicate = (Any?) -> Boolean
