/*
 * Builds a predicates.isNotEqual predicate from the single argument, which is used as a raw QJson
 * primitive rather than evaluated.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure55(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        require(args.size == 1)
        // An array or object argument throws ClassCastException here.
        val c = args[0] as QJson.QJsonPrimitive

        return interpreter.predicates.isNotEqual(c) as GeneralPredicate
    }
}
