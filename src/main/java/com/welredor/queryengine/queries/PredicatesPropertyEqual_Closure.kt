/*
 * Tests a property object's value at a path against a JSON primitive literal, converting the value
 * to the literal's type before comparing.
 */
package com.welredor.queryengine.queries

import properties.PropertyObject
import qjson.QJson

class PredicatesPropertyEqual_Closure(
    private val propertyPath: List<String>,
    private val n: QJson.QJsonPrimitive,
    private val predicates: Predicates<Any?>
) : (PropertyObject<Any>?) -> Boolean {
    override fun invoke(p1: PropertyObject<Any>?): Boolean {
        // A null object never matches, not even a null literal.
        if (p1 == null) {
            return false
        } else {
            val property = p1.property(propertyPath)

            // Index and number literals both compare through asDouble. QNull matches only a
            // missing property, and any other primitive kind throws IllegalArgumentException.
            return when (val n = n) {
                is QJson.QJsonPrimitive.QString -> Predicates.asString(predicates, property) == n.value
                is QJson.QJsonPrimitive.QBoolean -> Predicates.asBoolean(predicates, property) == n.value
                is QJson.QJsonPrimitive.QIndex -> Predicates.asDouble(predicates, property) == n.value
                is QJson.QJsonPrimitive.QNumber -> Predicates.asDouble(predicates, property) == n.value
                is QJson.QJsonPrimitive.QNull -> property == null
                else -> throw IllegalArgumentException("invalid property type when comparing properties [$n]")
            }
        }
    }
}
