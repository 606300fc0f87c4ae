/*
 * Builds a property substring test over plain objects from a property path and a literal string,
 * both resolved once through the interpreter.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import qjson.QJson

internal class InterpreterCommandToFunctionClosure36(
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
        val s: String? = interpreter.resolveLiteral(lookups, args[1])
        // The builder takes the literal first and the path second, the reverse of the argument
        // order.
        val predicate = predicates.propertySubString(s, path)
        return predicate
    }
}
