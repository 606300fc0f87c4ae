package com.welredor.queryengine.queries

import json.QJson

internal class PredicatesPropertyEqualClosure(
    private val predicates: Predicates<Any>,
    private val propertyPath: List<String>,
    private val n: QJson.QJsonPrimitive
) : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        val related = predicates.resolveProperty(p1, propertyPath)


        // The path is resolved relative to p1, then compared by the literal's type; a QNull
        // literal matches only when nothing resolves, and other primitive kinds throw.
        return when (val n = n) {
            is QJson.QJsonPrimitive.QString -> predicates.asString(related) == n.value
            is QJson.QJsonPrimitive.QBoolean -> predicates.asBoolean(related) == n.value
            is QJson.QJsonPrimitive.QIndex -> predicates.asDouble(related) == n.value
            is QJson.QJsonPrimitive.QNumber -> predicates.asDouble(related) == n.value
            is QJson.QJsonPrimitive.QNull -> related == null
            else -> throw IllegalArgumentException("invalid property type when comparing properties [$n]")
        }
    }
}
