/*
 * Mirrors the equality builder for inequality: the path goes through the interpreter, while the
 * compared value stays an unevaluated QJson primitive.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import properties.PropertyObject
import qjson.QJson

/**
 * Builds the PropertyObject variant of property inequality; requires exactly two arguments, a
 * property path then a raw primitive.
 */
internal class InterpreterCommandToFunctionClosure38(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> ((PropertyObject<Any>) -> Boolean) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (PropertyObject<Any>) -> Boolean {
        val args = arguments
        require(args.size == 2)
        val predicates: Predicates<Any> = interpreter.predicates
        val path: List<String> = interpreter.resolvePropertyNames(lookups, args[0])
        // Because the primitive is taken directly, the lookups have no effect on the compared
        // value. A non-primitive argument throws ClassCastException.
        val value: QJson.QJsonPrimitive = args[1] as QJson.QJsonPrimitive
        val predicate = predicates.propertyNotEqual_(path, value)
        return predicate
    }
}
