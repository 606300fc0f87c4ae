/*
 * Builds predicate functions over values of the generic type P for a query engine. Each builder
 * method captures its arguments and returns a function that is evaluated later, once per value.
 * Every read goes through one accessor, which the constructor obtains by casting the source:
 * property lookup, array length and elements, and conversion to string, double, boolean or long. A
 * PropertyObject resolves paths itself instead of going through the accessor. Many builders return
 * named closure classes rather than lambdas. The companion object holds the helpers they share:
 * conversions, array scans, time reads and Aho–Corasick matching.
 */
package com.welredor.queryengine.queries

import structures.AhoCorasickTrie
import com.welredor.android.rhinoengine.NativeStateSyncEngine
import properties.PropertyObject
import propertyaccess.PredicateAccessor
import qjson.QJson.QJsonPrimitive

@Suppress("TooManyFunctions", "UNCHECKED_CAST")
class Predicates<P>(source: NativeStateSyncEngine.SegmentNumberSource) {
    @JvmField
    val accessor: PredicateAccessor<P> = source as PredicateAccessor<P>

    @JvmField
    val timePath: List<String> = listOf("time")

    @JvmField
    val notBooleanId: (Boolean) -> Boolean = PredicatesNotBooleanIdClosure

    /**
     * A null current yields null without calling the accessor.
     */
    fun resolveProperty(current: P?, propertyPath: List<String>): P? {
        // A PropertyObject resolves the path itself; any other non-null value goes through the
        // accessor.
        return if (current is PropertyObject<*>) {
            (current as PropertyObject<P>).property(propertyPath)
        } else {
            current?.let { accessor.property(it, propertyPath) }
        }
    }

    fun isEqual(value: QJsonPrimitive): (P?) -> Boolean = PredicatesIsEqualClosure(value, this)

    /**
     * The literal is compared with the value's string form, so a value that has no string form
     * never equals r.
     */
    fun isEqualLitRef(r: String?): (P?) -> Boolean {
        return { current: P? ->
            if (current != null) {
                val s = asString(this, current)
                if (s != null) s == r else false
            } else {
                // Here current is null, so this is true only when r is also null.
                current == r
            }
        }
    }

    /**
     * asDouble gives null for null input and for values the accessor cannot turn into a number.
     * Those values fail this check and the other numeric comparisons below.
     */
    fun isGreater(n: Double): (P?) -> Boolean {
        return { current: P? ->
            val number = asDouble(this, current)
            number != null && number > n
        }
    }

    fun isGreaterEqual(n: Double): (P?) -> Boolean {
        return { current: P? ->
            val number = asDouble(this, current)
            number != null && number >= n
        }
    }

    fun isLess(n: Double): (P?) -> Boolean {
        return { current: P? ->
            val number = asDouble(this, current)
            number != null && number < n
        }
    }

    fun isLessEqual(n: Double): (P?) -> Boolean {
        return { current: P? ->
            val number = asDouble(this, current)
            number != null && number <= n
        }
    }

    fun isNotEqual(value: QJsonPrimitive): (P?) -> Boolean = PredicatesIsNotEqualClosure(value, this)

    /**
     * This is the complement of isEqualLitRef for every input. A non-null value with no string
     * form counts as not equal, and a null value is not equal unless r is null.
     */
    fun isNotEqualLitRef(r: String?): (P?) -> Boolean {
        return { current: P? ->
            if (current != null) {
                val s = asString(this, current)
                if (s != null) s != r else true
            } else {
                current != r
            }
        }
    }

    fun isSubstring(s: String?): (P?) -> Boolean = PredicatesIsSubstringClosure(s, this)

    /**
     * The value at ps is resolved first and then read as a string. A path that does not resolve,
     * or a value with no string form, gives false. An automaton with no states matches any
     * resolved string, including an empty one.
     */
    fun propertyAhoCorasickSearch(ps: List<String>, fsm: AhoCorasickTrie): (P?) -> Boolean {
        return { current: P? ->
            val property = resolveProperty(current, ps)
            val s = if (property != null) asString(this, property) else null
            if (s != null) ahoCorasickMatch(fsm, s) else false
        }
    }

    fun propertyAhoCorasickSearch_(
        propertyPath: List<String>,
        fsm: AhoCorasickTrie,
    ): (PropertyObject<P>?) -> Boolean = PredicatesPropertyAhoCorasickSearchClosure(propertyPath, this, fsm)

    fun propertyContainsLitRef_(s: String?, propertyPath: List<String>) =
        PredicatesPropertyContainsLitRefClosure(propertyPath, this as Predicates<Any?>, s)

    /**
     * The comparison is chosen once, when the predicate is built, from the kind of the primitive.
     * QString compares string forms. QNumber and QIndex compare doubles. QBoolean compares boolean
     * forms. QNull uses a shared closure object.
     */
    fun propertyContains_(propertyPath: List<String>, n: QJsonPrimitive): (PropertyObject<P>?) -> Boolean {
        val compare: (P?) -> Boolean = when (n) {
            is QJsonPrimitive.QString -> {
                { current: P? -> asString(this, current) == n.value }
            }

            is QJsonPrimitive.QNumber -> {
                { current: P? -> asDouble(this, current) == n.value }
            }

            is QJsonPrimitive.QIndex -> {
                { current: P? -> asDouble(this, current) == n.value }
            }

            is QJsonPrimitive.QBoolean -> {
                { current: P? -> asBoolean(this, current) == n.value }
            }

            is QJsonPrimitive.QNull -> PredicatesPropertyContainsCompareClosure5
        }
        // The casts are unchecked and rely on erasure. compare is built for P but passed where
        // Any? is expected, and the result is typed back to PropertyObject<P>.
        return PredicatesPropertyContainsClosure(propertyPath, this as Predicates<Any?>, compare as (Any?) -> Boolean) as (PropertyObject<P>?) -> Boolean
    }

    fun propertyEqual(propertyPath: List<String>, value: QJsonPrimitive): (P?) -> Boolean =
        PredicatesPropertyEqualClosure(this as Predicates<Any?>, propertyPath, value)

    fun propertyEqualLitRef(s: String?, propertyPath: List<String>) =
        PredicatesPropertyEqualLitRefClosure(this as Predicates<Any?>, s).let { predicate ->
            PredicatesEvaluatePropertyPredicateClosure(this as Predicates<Any?>, propertyPath, predicate)
        }

    fun propertyEqualLitRef_(s: String?, propertyPath: List<String>) =
        PredicatesPropertyEqualLitRef_Closure(this as Predicates<Any?>, propertyPath, s)

    fun propertyEqual_(propertyPath: List<String>, value: QJsonPrimitive): (PropertyObject<P>?) -> Boolean =
        PredicatesPropertyEqual_Closure(propertyPath, value, this as Predicates<Any?>) as (PropertyObject<P>?) -> Boolean

    /**
     * The comparison is passed as a shared closure object along with the bound number. Here the
     * instance is passed before the path.
     */
    fun propertyGreater(propertyPath: List<String>, number: Number): (P?) -> Boolean {
        val predicate = PredicatesPropertyGreaterClosure
        return PredicatesEvaluatePropertyNumberPredicateClosure(
            this as Predicates<Any?>,
            propertyPath,
            predicate,
            number,
        ) as (P?) -> Boolean
    }

    fun propertyGreaterEqual(propertyPath: List<String>, number: Number): (P?) -> Boolean {
        val predicate = PredicatesPropertyGreaterEqualClosure
        return PredicatesEvaluatePropertyNumberPredicateClosure(
            this as Predicates<Any?>,
            propertyPath,
            predicate,
            number,
        ) as (P?) -> Boolean
    }

    /**
     * The underscore variants pass the path before the instance and return a function over
     * PropertyObject<P>, not over P.
     */
    fun propertyGreaterEqual_(propertyPath: List<String>, number: Number): (PropertyObject<P>?) -> Boolean {
        val predicate = PredicatesPropertyGreaterEqualClosure
        return PredicatesEvaluatePropertyNumberPredicateClosure(
            propertyPath,
            this as Predicates<Any?>,
            predicate,
            number,
        ) as (PropertyObject<P>?) -> Boolean
    }

    fun propertyGreater_(propertyPath: List<String>, number: Number): (PropertyObject<P>?) -> Boolean {
        val predicate = PredicatesPropertyGreaterClosure
        return PredicatesEvaluatePropertyNumberPredicateClosure(
            propertyPath,
            this as Predicates<Any?>,
            predicate,
            number,
        ) as (PropertyObject<P>?) -> Boolean
    }

    fun propertyLess(propertyPath: List<String>, number: Number): (P?) -> Boolean {
        val predicate = PredicatesPropertyLessClosure
        return PredicatesEvaluatePropertyNumberPredicateClosure(
            this as Predicates<Any?>,
            propertyPath,
            predicate,
            number,
        ) as (P?) -> Boolean
    }

    fun propertyLessEqual(propertyPath: List<String>, number: Number): (P?) -> Boolean {
        val predicate = PredicatesPropertyLessEqualClosure
        return PredicatesEvaluatePropertyNumberPredicateClosure(
            this as Predicates<Any?>,
            propertyPath,
            predicate,
            number,
        ) as (P?) -> Boolean
    }

    fun propertyLessEqual_(propertyPath: List<String>, number: Number): (PropertyObject<P>?) -> Boolean {
        val predicate = PredicatesPropertyLessEqualClosure
        return PredicatesEvaluatePropertyNumberPredicateClosure(
            propertyPath,
            this as Predicates<Any?>,
            predicate,
            number,
        ) as (PropertyObject<P>?) -> Boolean
    }

    fun propertyLess_(propertyPath: List<String>, number: Number): (PropertyObject<P>?) -> Boolean {
        val predicate = PredicatesPropertyLessClosure
        return PredicatesEvaluatePropertyNumberPredicateClosure(
            propertyPath,
            this as Predicates<Any?>,
            predicate,
            number,
        ) as (PropertyObject<P>?) -> Boolean
    }

    /**
     * The result is the equality predicate for the same path and value, wrapped in negation.
     */
    fun propertyNotEqual(propertyPath: List<String>, value: QJsonPrimitive): (P?) -> Boolean {
        val predicate = PredicatesPropertyEqualClosure(this as Predicates<Any?>, propertyPath, value)
        return PredicatesNotClosure(predicate) as (P?) -> Boolean
    }

    fun propertyNotEqualLitRef(s: String?, propertyPath: List<String>) =
        PredicatesPropertyNotEqualLitRefClosure(this as Predicates<Any?>, s).let { predicate ->
            PredicatesEvaluatePropertyPredicateClosure(this as Predicates<Any?>, propertyPath, predicate)
        }

    fun propertyNotEqualLitRef_(s: String?, propertyPath: List<String>) =
        PredicatesPropertyNotEqualLitRef_Closure(this as Predicates<Any?>, propertyPath, s)

    fun propertyNotEqual_(propertyPath: List<String>, value: QJsonPrimitive): (PropertyObject<P>?) -> Boolean {
        val predicate = PredicatesPropertyEqual_Closure(propertyPath, value, this as Predicates<Any?>)
        return PredicatesNotClosure(predicate) as (PropertyObject<P>?) -> Boolean
    }

    fun propertySubString(s: String?, propertyPath: List<String>) =
        PredicatesPropertySubStringClosure(s, this as Predicates<Any?>).let { predicate ->
            PredicatesEvaluatePropertyPredicateClosure(this as Predicates<Any?>, propertyPath, predicate)
        }

    fun propertySubString_(s: String?, propertyPath: List<String>) =
        PredicatesPropertySubString_Closure(s, this as Predicates<Any?>, propertyPath)

    /**
     * Both bounds are truncated to Long before the range check, so timeBetween(1.9, 5.2) tests
     * against 1 and 5. A value with no time gives false.
     */
    fun timeBetween(a: Number, b: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeOf(this, current)
            if (time != null) {
                PredicatesIsBetweenClosure(a.toLong(), b.toLong()).invoke(time)
            } else {
                false
            }
        }
    }

    /**
     * a.toLong() truncates, so timeEqual(10.7) matches a time of 10.
     */
    fun timeEqual(a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeOf(this, current)
            time != null && time == a.toLong()
        }
    }

    /**
     * Works like timeEqual but reads the time at ps instead of the fixed time path. A missing time
     * gives false.
     */
    fun timeEqual_(ps: List<String>, a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeAt(this, current, ps)
            time != null && time == a.toLong()
        }
    }

    fun timeGreater(a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeOf(this, current)
            time != null && time > a.toLong()
        }
    }

    /**
     * The comparison is chosen from the runtime type of t when the predicate is built. Any other
     * type, such as a List, throws at once rather than during evaluation. For a Number the
     * comparison is by double value, so an Int 3 matches an element read as 3.0.
     */
    fun <T> arrayContains(t: T): (P?) -> Boolean {
        val compare: (P?) -> Boolean = when (t) {
            is String -> {
                { current: P? -> asString(this, current) == t }
            }

            is Number -> {
                { current: P? -> asDouble(this, current) == t.toDouble() }
            }

            is Boolean -> {
                { current: P? -> asBoolean(this, current) == t }
            }

            else -> throw IllegalArgumentException("invalid property type $t")
        }
        // The predicate is applied to the array elements of current itself. A null current gives
        // false.
        return { current: P? ->
            if (current != null) anyMatch(this, current, compare) else false
        }
    }

    fun timeGreaterEqual(a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeOf(this, current)
            time != null && time >= a.toLong()
        }
    }

    /**
     * Each element is checked with a closure that holds the literal. A null current never matches.
     */
    fun arrayContainsLitRef(value: String?): (P?) -> Boolean {
        return { current: P? ->
            if (current != null) {
                anyMatch(this, current, PredicatesArrayContainsLitRefClosure1x1(this, value))
            } else {
                false
            }
        }
    }

    // A missing time is compared as if it were 0
    fun timeGreaterEqual_(ps: List<String>, a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeAt(this, current, ps)
            // Example: for a = 5 a missing time gives 5 <= 0, which is false. For a = -3 it gives
            // true.
            if (time != null) time >= a.toLong() else a.toLong() <= 0L
        }
    }

    fun arrayContainsLitRef_(s: String?, propertyPath: List<String>) =
        PredicatesArrayContainsLitRefClosure(this as Predicates<Any?>, propertyPath, s)

    // A missing time is compared as if it were 0
    fun timeGreater_(ps: List<String>, a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeAt(this, current, ps)
            // Example: for a = -1 a missing time counts as 0 > -1, which is true. For a = 0 it is
            // false.
            if (time != null) time > a.toLong() else a.toLong() < 0L
        }
    }

    /**
     * Unlike propertyContains_, a QNull target is rejected here with IllegalArgumentException when
     * the predicate is built.
     */
    fun arrayContains_(propertyPath: List<String>, n: QJsonPrimitive): (P?) -> Boolean {
        val compare: (P?) -> Boolean = when (n) {
            is QJsonPrimitive.QString -> {
                { current: P? -> asString(this, current) == n.value }
            }

            is QJsonPrimitive.QNumber -> {
                { current: P? -> asDouble(this, current) == n.value }
            }

            is QJsonPrimitive.QIndex -> {
                { current: P? -> asDouble(this, current) == n.value }
            }

            is QJsonPrimitive.QBoolean -> {
                { current: P? -> asBoolean(this, current) == n.value }
            }

            is QJsonPrimitive.QNull ->
                throw IllegalArgumentException("invalid property type when comparing properties [$n]")
        }
        // The path is resolved first, then the resolved value's elements are scanned. An
        // unresolved path gives false, but an empty array reaches anyMatch's null check.
        return { current: P? ->
            val property = resolveProperty(current, propertyPath)
            if (property != null) anyMatch(this, property, compare) else false
        }
    }

    fun timeLess(a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeOf(this, current)
            time != null && time < a.toLong()
        }
    }

    /**
     * The shared builder behind the array aggregates. The elements at propertyPath are filtered, a
     * number is read at valuePath, the numbers are folded with combine starting from initial, and
     * result maps the fold.
     */
    fun <V> arrayFunction(
        propertyPath: List<String>,
        valuePath: List<String>,
        result: (Double) -> V,
        filter: (PropertyObject<P>) -> Boolean,
        combine: (Double, Double) -> Double,
        initial: Double,
    ): (PropertyObject<P>?) -> V =
        PredicatesArrayFunctionClosure(propertyPath, this, filter, initial, result, combine, valuePath)

    fun timeLessEqual(a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeOf(this, current)
            time != null && time <= a.toLong()
        }
    }

    /**
     * existsMatch is called with expected = false. It returns false as soon as an element passing
     * f fails c, and true otherwise, including for an empty array. A path that does not resolve,
     * or a value that is not an array, gives false.
     */
    fun arrayIntersection(p: List<String>, c: (P) -> Boolean, f: (P) -> Boolean): (P?) -> Boolean {
        return { current: P? ->
            val property = resolveProperty(current, p)
            if (property != null) existsMatch(this, property, c, f, false) else false
        }
    }

    // A missing time is compared as if it were 0
    fun timeLessEqual_(ps: List<String>, a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeAt(this, current, ps)
            // Example: for a = 0 a missing time counts as 0 <= 0, which is true. For a = -2 it is
            // false.
            if (time != null) time <= a.toLong() else a.toLong() >= 0L
        }
    }

    fun <U> arrayLength(
        propertyPath: List<String>,
        result: (Int) -> U,
        filter: (P) -> Boolean,
    ): (PropertyObject<P>?) -> U = PredicatesArrayLengthClosure(propertyPath, this, filter, result)

    // A missing time is compared as if it were 0
    fun timeLess_(ps: List<String>, a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeAt(this, current, ps)
            // Example: for a = 3 a missing time counts as 0 < 3, which is true. For a = 0 it is
            // false.
            if (time != null) time < a.toLong() else a.toLong() > 0L
        }
    }

    /**
     * Negative infinity is the seed, and no finite value falls below it.
     */
    fun <V> arrayMax(
        propertyPath: List<String>,
        valuePath: List<String>,
        result: (Double) -> V,
        filter: (PropertyObject<P>) -> Boolean,
    ): (PropertyObject<P>?) -> V =
        arrayFunction(propertyPath, valuePath, result, filter, PredicatesArrayMaxClosure, Double.NEGATIVE_INFINITY)

    fun timeNotEqual(a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeOf(this, current)
            time != null && time != a.toLong()
        }
    }

    /**
     * The mean uses its own closure rather than arrayFunction, because it takes no combine
     * function or seed.
     */
    fun <V> arrayMean(
        propertyPath: List<String>,
        valuePath: List<String>,
        result: (Double) -> V,
        filter: (PropertyObject<P>) -> Boolean,
    ): (PropertyObject<P>?) -> V = PredicatesArrayMeanClosure(propertyPath, this, filter, result, valuePath)

    fun timeNotEqual_(ps: List<String>, a: Number): (P?) -> Boolean {
        return { current: P? ->
            val time = timeAt(this, current, ps)
            time != null && time != a.toLong()
        }
    }

    /**
     * Positive infinity is the seed, and no finite value lies above it.
     */
    fun <V> arrayMin(
        propertyPath: List<String>,
        valuePath: List<String>,
        result: (Double) -> V,
        filter: (PropertyObject<P>) -> Boolean,
    ): (PropertyObject<P>?) -> V =
        arrayFunction(propertyPath, valuePath, result, filter, PredicatesArrayMinClosure, Double.POSITIVE_INFINITY)

    /**
     * The seed for the product is 1.0.
     */
    fun <V> arrayProduct(
        propertyPath: List<String>,
        valuePath: List<String>,
        result: (Double) -> V,
        filter: (PropertyObject<P>) -> Boolean,
    ): (PropertyObject<P>?) -> V =
        arrayFunction(propertyPath, valuePath, result, filter, PredicatesArrayProductClosure, 1.0)

    /**
     * The seed for the sum is 0.0.
     */
    fun <V> arraySum(
        propertyPath: List<String>,
        valuePath: List<String>,
        result: (Double) -> V,
        filter: (PropertyObject<P>) -> Boolean,
    ): (PropertyObject<P>?) -> V =
        arrayFunction(propertyPath, valuePath, result, filter, PredicatesArraySumClosure, 0.0)

    /**
     * existsMatch is called with expected = true. It returns true at the first element that passes
     * f and satisfies c, so an empty array gives false.
     */
    fun arrayUnion(p: List<String>, c: (P) -> Boolean, f: (P) -> Boolean): (P?) -> Boolean {
        return { current: P? ->
            val property = resolveProperty(current, p)
            if (property != null) existsMatch(this, property, c, f, true) else false
        }
    }

    companion object {
        @JvmStatic
        fun id() = PredicatesIdClosure

        @JvmStatic
        fun not(predicate: (Any?) -> Boolean) = PredicatesNotClosure(predicate)

        @JvmStatic
        fun boolLoopTrue(predicates: List<Any?>) = PredicatesBoolLoopClosure(predicates, true)

        // An empty array is checked by passing null to the predicate
        @JvmStatic
        fun <P> anyMatch(predicates: Predicates<P>, value: P, compare: (P?) -> Boolean): Boolean {
            // A value that the accessor reports no length for, such as a non-array, gives false
            // without calling compare.
            val length = predicates.accessor.length(value) ?: return false
            if (length == 0) {
                // Example: arrayContains("x") checks an empty array as asString(null) == "x",
                // which is false. Whether an empty array matches depends on how compare treats
                // null.
                return compare(null)
            }
            for (i in 0 until length) {
                // The scan stops at the first element that satisfies compare. Null elements are
                // passed to compare as they are.
                if (compare(predicates.accessor.elementAt(i, value))) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun <P> filterElements(
            predicates: Predicates<P>,
            value: P,
            compare: (PropertyObject<P>) -> Boolean,
        ): ArrayList<PropertyObject<P>>? {
            // Returns null when value has no length, and otherwise a list that may be empty. The
            // list is sized to the array length up front.
            val length = predicates.accessor.length(value)
            return if (length != null) {
                val matches = ArrayList<PropertyObject<P>>(length)
                for (i in 0 until length) {
                    val element = predicates.accessor.elementAt(i, value)
                    if (element != null) {
                        // Elements that are already PropertyObjects are kept as they are, and
                        // other elements are wrapped by the accessor. Null elements, and elements
                        // the accessor cannot wrap, are left out.
                        val property = if (element is PropertyObject<*>) {
                            element as PropertyObject<P>
                        } else {
                            predicates.accessor.asObject(element)
                        }
                        if (property != null && compare(property)) {
                            matches.add(property)
                        }
                    }
                }
                matches
            } else {
                null
            }
        }

        @JvmStatic
        fun <P> asBoolean(predicates: Predicates<P>, value: P?): Boolean? {
            return if (value != null) predicates.accessor.asBoolean(value) else null
        }

        @JvmStatic
        fun <P> asDouble(predicates: Predicates<P>, value: P?): Double? {
            // A Number is converted directly, without asking the accessor.
            return if (value is Number) {
                value.toDouble()
            } else if (value != null) {
                predicates.accessor.asDouble(value)
            } else {
                null
            }
        }

        @JvmStatic
        fun <P> asString(predicates: Predicates<P>, value: P?): String? {
            return if (value != null) predicates.accessor.asString(value) else null
        }

        // Returns expected as soon as an element passing filter compares to expected, otherwise !expected
        @JvmStatic
        fun <P> existsMatch(
            predicates: Predicates<P>,
            value: P,
            compare: (P) -> Boolean,
            filter: (P) -> Boolean,
            expected: Boolean,
        ): Boolean {
            // A value with no length gives false for either expected value, not !expected.
            val length = predicates.accessor.length(value) ?: return false
            for (i in 0 until length) {
                val element = predicates.accessor.elementAt(i, value)
                // Null elements and elements rejected by filter are skipped. They cannot end the
                // scan and do not change the result.
                if (element != null && filter(element) && compare(element) == expected) {
                    return expected
                }
            }
            // Example: for intersection (expected = false) over elements that all pass filter and
            // compare, no early return happens and the result is true. For union over the same
            // elements the first one returns true.
            return !expected
        }

        @JvmStatic
        fun <P> timeOf(predicates: Predicates<P>, value: P?): Long? {
            // The time comes from resolving timePath and converting the result with asLong. Null
            // input, a path that does not resolve, or a value that cannot be read as a long gives
            // null.
            val time = if (value != null) predicates.resolveProperty(value, predicates.timePath) else null
            return if (time != null) predicates.accessor.asLong(time) else null
        }

        @JvmStatic
        fun <P> timeAt(predicates: Predicates<P>, value: P?, propertyPath: List<String>): Long? {
            val time = if (value != null) predicates.resolveProperty(value, propertyPath) else null
            // Same steps as timeOf, but using the caller's path.
            return if (time != null) predicates.accessor.asLong(time) else null
        }

        // Runs the lower-cased text through the automaton and stops at the first accepting state
        @JvmStatic
        fun ahoCorasickMatch(fsm: AhoCorasickTrie, s: String): Boolean {
            // The automaton's tables are indexed by state. chars[state] lists the characters that
            // have transitions, transitions[state] holds the target for each of them, failure
            // gives the fallback state, and output marks the accepting states.
            val chars = fsm.chars
            val transitions = fsm.transitions
            val failure = fsm.failure
            val output = fsm.output
            if (chars.isEmpty()) {
                // With no states at all, every string matches.
                return true
            }
            // Only the text is lower-cased here. Lower-case patterns in the automaton are assumed.
            val content = s.lowercase()
            var state = 0
            val length = content.length
            for (i in 0 until length) {
                val char = content[i]
                // The character's position in chars[state] selects the column in
                // transitions[state]. A result of -1 means the state has no transition for that
                // character.
                var next = chars[state].indexOf(char)
                // Failure links are followed until a state with a transition is found or the root
                // is reached. At the root an unknown character is skipped, and the state stays at
                // 0.
                while (state > 0 && next == -1) {
                    state = failure[state]
                    next = chars[state].indexOf(char)
                }
                if (next != -1) {
                    state = transitions[state][next]
                    // Only the output flag of the state just entered is checked, and the scan
                    // returns at the first accepting one.
                    if (output[state]) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * The value is read with PropertyObject.property directly, not through resolveProperty. A
         * null input or an unresolved path gives false.
         */
        @JvmStatic
        fun <P> allPredicates(
            propertyPath: List<String>,
            predicates: List<(P) -> Boolean>,
        ): (PropertyObject<P>?) -> Boolean {
            return { current: PropertyObject<P>? ->
                val property = current?.property(propertyPath)
                if (property != null) {
                    // Starting from true makes an empty predicate list pass whenever the property
                    // exists. Evaluation stops at the first predicate that fails.
                    var allMatch = true
                    for (predicate in predicates) {
                        allMatch = predicate(property)
                        if (!allMatch) {
                            break
                        }
                    }
                    allMatch
                } else {
                    false
                }
            }
        }

        @JvmStatic
        fun always() = PredicatesAlwaysClosure

        @JvmStatic
        fun boolLoopFalse(predicates: List<Any?>) = PredicatesBoolLoopClosure(predicates, false)

        /**
         * Same lookup as allPredicates, but the check succeeds at the first predicate that holds.
         */
        @JvmStatic
        fun <P> anyPredicate(
            propertyPath: List<String>,
            predicates: List<(P) -> Boolean>,
        ): (PropertyObject<P>?) -> Boolean {
            return { current: PropertyObject<P>? ->
                val property = current?.property(propertyPath)
                if (property != null) {
                    // Starting from false makes an empty predicate list fail even when the
                    // property exists.
                    var anyMatch = false
                    for (predicate in predicates) {
                        anyMatch = predicate(property)
                        if (anyMatch) {
                            break
                        }
                    }
                    anyMatch
                } else {
                    false
                }
            }
        }
    }
}
