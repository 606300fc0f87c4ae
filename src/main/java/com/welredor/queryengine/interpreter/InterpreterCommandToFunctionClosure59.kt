/*
 * Builds a predicates.arrayContains_ predicate from exactly two arguments. The first is resolved
 * as property names through the bindings, and the second is kept as a raw QJson primitive, so an
 * array or object there throws ClassCastException.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure59(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        require(args.size == 2)

        val arg0 = interpreter.resolvePropertyNames(bindings, args[0])
        val arg1 = args[1] as QJson.QJsonPrimitive

        return interpreter.predicates.arrayContains_(arg0, arg1) as GeneralPredicate
    }
}
