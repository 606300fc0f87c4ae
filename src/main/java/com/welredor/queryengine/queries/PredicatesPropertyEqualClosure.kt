/*
 * Resolves a path on an arbitrary value through predicates.resolveProperty, converts the result to
 * the literal's type and tests it for equality with that JSON primitive.
 */
package com.welredor.queryengine.queries

import qjson.QJson

class PredicatesPropertyEqualClosure(
    private val predicates: Predicates<Any?>,
    private val propertyPath: List<String>,
    private val n: QJson.QJsonPrimitive
) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        val related = predicates.resolveProperty(p1, propertyPath)


        // String and boolean literals compare after conversion to their own type, and index and
        // number literals both compare as doubles. A null literal matches only a null resolved
        // value, and any other primitive kind throws.
        return when (val n = n) {
            is QJson.QJsonPrimitive.QString -> Predicates.asString(predicates, related) == n.value
            is QJson.QJsonPrimitive.QBoolean -> Predicates.asBoolean(predicates, related) == n.value
            is QJson.QJsonPrimitive.QIndex -> Predicates.asDouble(predicates, related) == n.value
            is QJson.QJsonPrimitive.QNumber -> Predicates.asDouble(predicates, related) == n.value
            is QJson.QJsonPrimitive.QNull -> related == null
            else -> throw IllegalArgumentException("invalid property type when comparing properties [$n]")
        }
    }
}
