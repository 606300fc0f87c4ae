/*
 * Builds a predicates.propertyContainsLitRef_ predicate from property names taken from the first
 * argument and a literal taken from the second.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure61(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        require(args.size == 2)

        val arg0 = interpreter.resolvePropertyNames(bindings, args[0])

        // The names are resolved before the literal, but the literal is passed first, which
        // reverses the command's argument order.
        return interpreter.predicates.propertyContainsLitRef_(interpreter.resolveLiteral(bindings, args[1]), arg0) as GeneralPredicate
    }
}
