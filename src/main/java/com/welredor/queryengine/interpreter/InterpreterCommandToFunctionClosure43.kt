package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import cutoff.CutoffBuilder
import json.QJson

/**
 * Builds the CutoffBuilder variant of property substring matching; requires exactly two arguments,
 * a property path then a literal resolved to a string.
 */
internal class InterpreterCommandToFunctionClosure43(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> ((CutoffBuilder<Any>) -> Boolean) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (CutoffBuilder<Any>) -> Boolean {
        val args = arguments
        require(args.size == 2)
        val predicates: Predicates<Any> = interpreter.predicates
        val path: List<String> = com.welredor.queryengine.interpreter.Interpreter.Companion.resolvePropertyNames(lookups, args[0])
        val s: String = com.welredor.queryengine.interpreter.Interpreter.resolveLiteral(interpreter, lookups, args[1])
        // Here too the literal is passed before the path, matching the non-CutoffBuilder substring
        // builder.
        val predicate = predicates
            .propertySubString_(s, path)
        return predicate
    }
}
