/*
 * Builds a greater-or-equal test for plain objects from a property path and a numeric bound. Both
 * are resolved through the interpreter once, when invoke runs, and Predicates builds the returned
 * predicate.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import qjson.QJson

internal class InterpreterCommandToFunctionClosure32(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> ((Any) -> Boolean) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (Any) -> Boolean {
        val args = arguments
        require(args.size == 2)
        val predicates: Predicates<Any> = interpreter.predicates
        val path: List<String> = interpreter.resolvePropertyNames(lookups, args[0])
        // Any Number subtype passes this cast. Anything else throws ClassCastException here,
        // before a predicate exists.
        val literal = interpreter.evaluate(lookups, args[1]) as Number
        val predicate = predicates.propertyGreaterEqual(path, literal)
        return predicate
    }
}
