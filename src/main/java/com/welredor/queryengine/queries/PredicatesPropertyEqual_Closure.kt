package com.welredor.queryengine.queries

import properties.CutoffBuilder
import json.QJson

internal class PredicatesPropertyEqual_Closure(
    private val propertyPath: List<String>,
    private val n: QJson.QJsonPrimitive,
    private val predicates: Predicates<Any>
) : (CutoffBuilder<Any>?) -> Boolean {
    override fun invoke(p1: CutoffBuilder<Any>?): Boolean {
        // Without a builder there is no property to compare, so even a QNull literal gives false
        // here.
        if (p1 == null) {
            return false
        } else {
            val property = p1.property(propertyPath)

            // Comparison follows the literal's type; a missing property matches only a QNull
            // literal, and unknown primitive kinds throw.
            return when (val n = n) {
                is QJson.QJsonPrimitive.QString -> predicates.asString(property) == n.value
                is QJson.QJsonPrimitive.QBoolean -> predicates.asBoolean(property) == n.value
                is QJson.QJsonPrimitive.QIndex -> predicates.asDouble(property) == n.value
                is QJson.QJsonPrimitive.QNumber -> predicates.asDouble(property) == n.value
                is QJson.QJsonPrimitive.QNull -> property == null
                else -> throw IllegalArgumentException("invalid property type when comparing properties [$n]")
            }
        }
    }
}
