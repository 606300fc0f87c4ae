package com.welredor.queryengine.queries

import properties.PropertyObject
import qjson.QJson.QJsonPrimitive
import structures.AhoCorasickTrie

// The lambda bodies of the Predicates methods, one class each, named after the method they serve.

object PredicatesNotBooleanIdClosure : (Boolean) -> Boolean {
    override fun invoke(p1: Boolean): Boolean = !p1
}

object PredicatesIdClosure : (Any) -> Any {
    override fun invoke(p1: Any): Any = p1
}

object PredicatesAlwaysClosure : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean = true
}

object PredicatesArrayMaxClosure : (Double, Double) -> Double {
    override fun invoke(p1: Double, p2: Double): Double = maxOf(p1, p2)
}

object PredicatesArrayMinClosure : (Double, Double) -> Double {
    override fun invoke(p1: Double, p2: Double): Double = minOf(p1, p2)
}

object PredicatesArrayProductClosure : (Double, Double) -> Double {
    override fun invoke(p1: Double, p2: Double): Double = p1 * p2
}

object PredicatesArraySumClosure : (Double, Double) -> Double {
    override fun invoke(p1: Double, p2: Double): Double = p1 + p2
}

class PredicatesNotClosure(private val predicate: (Nothing) -> Boolean) : (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Boolean = !(predicate as (Any?) -> Boolean)(p1)
}

/**
 * Runs the predicates in order and returns expected as soon as one answers expected, otherwise
 * !expected: expected true makes an "or" ("o", false for no predicates), false an "and" ("a",
 * true for none).
 */
class PredicatesBoolLoopClosure(private val predicates: List<Any?>, private val expected: Boolean) : (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Boolean {
        for (predicate in predicates) {
            if ((predicate as (Any?) -> Boolean)(p1) == expected) return expected
        }
        return !expected
    }
}

class PredicatesIsBetweenClosure(private val a: Long, private val b: Long) : (Long) -> Boolean {
    override fun invoke(p1: Long): Boolean = p1 in a..b
}

class PredicatesIsEqualClosure<P>(private val value: QJsonPrimitive, private val predicates: Predicates<P>) : (P?) -> Boolean {
    override fun invoke(p1: P?): Boolean = when (value) {
        is QJsonPrimitive.QString -> Predicates.asString(predicates, p1) == value.value
        is QJsonPrimitive.QNumber -> Predicates.asDouble(predicates, p1) == value.value
        is QJsonPrimitive.QIndex -> Predicates.asDouble(predicates, p1) == value.value
        is QJsonPrimitive.QBoolean -> Predicates.asBoolean(predicates, p1) == value.value
        is QJsonPrimitive.QNull -> p1 == null
    }
}

class PredicatesIsNotEqualClosure<P>(value: QJsonPrimitive, predicates: Predicates<P>) : (P?) -> Boolean {
    private val isEqual = PredicatesIsEqualClosure(value, predicates)
    override fun invoke(p1: P?): Boolean = !isEqual(p1)
}

/** Case-insensitive containment of s in the value read as a string. */
class PredicatesIsSubstringClosure<P>(private val s: String?, private val predicates: Predicates<P>) : (P?) -> Boolean {
    override fun invoke(p1: P?): Boolean = s != null && Predicates.asString(predicates, p1)?.contains(s, ignoreCase = true) == true
}

class PredicatesPropertyAhoCorasickSearchClosure<P>(
    private val propertyPath: List<String>,
    private val predicates: Predicates<P>,
    private val fsm: AhoCorasickTrie,
) : (PropertyObject<P>?) -> Boolean {
    override fun invoke(p1: PropertyObject<P>?): Boolean {
        val s = Predicates.asString(predicates, p1?.property(propertyPath)) ?: return false
        return Predicates.ahoCorasickMatch(fsm, s)
    }
}

class PredicatesPropertyContainsLitRefClosure1x1(private val predicates: Predicates<Any?>, private val literal: String?) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean = Predicates.asString(predicates, p1) == literal
}

class PredicatesArrayContainsLitRefClosure1x1<P>(private val predicates: Predicates<P>, private val literal: String?) : (P?) -> Boolean {
    override fun invoke(p1: P?): Boolean = Predicates.asString(predicates, p1) == literal
}

class PredicatesArrayContainsLitRefClosure(
    private val predicates: Predicates<Any?>,
    private val propertyPath: List<String>,
    private val literal: String?,
) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        val property = predicates.resolveProperty(p1, propertyPath) ?: return false
        return Predicates.anyMatch(predicates, property, PredicatesArrayContainsLitRefClosure1x1(predicates, literal))
    }
}

/** Reads the property at propertyPath as a number and compares it with the given number. */
class PredicatesEvaluatePropertyNumberPredicateClosure(
    private val predicates: Predicates<Any?>,
    private val propertyPath: List<String>,
    private val compare: (Double, Double) -> Boolean,
    private val number: Number,
) : (Any?) -> Boolean {
    constructor(propertyPath: List<String>, predicates: Predicates<Any?>, compare: (Double, Double) -> Boolean, number: Number) :
        this(predicates, propertyPath, compare, number)

    override fun invoke(p1: Any?): Boolean {
        val value = Predicates.asDouble(predicates, predicates.resolveProperty(p1, propertyPath)) ?: return false
        return compare(value, number.toDouble())
    }
}

class PredicatesEvaluatePropertyPredicateClosure(
    private val predicates: Predicates<Any?>,
    private val propertyPath: List<String>,
    private val predicate: (Any?) -> Boolean,
) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean = predicate(predicates.resolveProperty(p1, propertyPath))
}

/** Folds the numbers at valuePath of the array elements that pass filter, then maps the result. */
class PredicatesArrayFunctionClosure<P, V>(
    private val propertyPath: List<String>,
    private val predicates: Predicates<P>,
    private val filter: (PropertyObject<P>) -> Boolean,
    private val initial: Double,
    private val result: (Double) -> V,
    private val combine: (Double, Double) -> Double,
    private val valuePath: List<String>,
) : (PropertyObject<P>?) -> V {
    override fun invoke(p1: PropertyObject<P>?): V {
        val array = p1?.property(propertyPath)
        val elements = if (array != null) Predicates.filterElements(predicates, array, filter).orEmpty() else emptyList()
        val value = elements.mapNotNull { Predicates.asDouble(predicates, it.property(valuePath)) }.fold(initial, combine)
        return result(value)
    }
}

/** The number of array elements that pass filter; a missing or non-array property counts 0. */
class PredicatesArrayLengthClosure<P, U>(
    private val propertyPath: List<String>,
    private val predicates: Predicates<P>,
    private val filter: (P) -> Boolean,
    private val result: (Int) -> U,
) : (PropertyObject<P>?) -> U {
    override fun invoke(p1: PropertyObject<P>?): U {
        val array = p1?.property(propertyPath)
        val length = if (array != null) predicates.accessor.length(array) ?: 0 else 0
        val count = (0 until length).count { i -> predicates.accessor.elementAt(i, array!!)?.let(filter) ?: false }
        return result(count)
    }
}

/**
 * The mean of the numbers at valuePath of the elements that pass filter; no such element gives
 * NaN.
 */
class PredicatesArrayMeanClosure<P, V>(
    private val propertyPath: List<String>,
    private val predicates: Predicates<P>,
    private val filter: (PropertyObject<P>) -> Boolean,
    private val result: (Double) -> V,
    private val valuePath: List<String>,
) : (PropertyObject<P>?) -> V {
    override fun invoke(p1: PropertyObject<P>?): V {
        val array = p1?.property(propertyPath)
        val elements = if (array != null) Predicates.filterElements(predicates, array, filter).orEmpty() else emptyList()
        val values = elements.mapNotNull { Predicates.asDouble(predicates, it.property(valuePath)) }
        return result(values.sum() / values.size)
    }
}
