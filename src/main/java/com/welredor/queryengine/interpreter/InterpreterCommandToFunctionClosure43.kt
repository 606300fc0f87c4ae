package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import properties.PropertyObject
import qjson.QJson

/**
 * Builds the PropertyObject variant of property substring matching; requires exactly two arguments,
 * a property path then a literal resolved to a string.
 */
internal class InterpreterCommandToFunctionClosure43(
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
        val s: String? = interpreter.resolveLiteral(lookups, args[1])
        // Here too the literal is passed before the path, matching the non-PropertyObject substring
        // builder.
        val predicate = predicates
            .propertySubString_(s, path)
        return predicate
    }
}
