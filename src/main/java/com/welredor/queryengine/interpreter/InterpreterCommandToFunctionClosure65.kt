/*
 * Builds a predicates.propertyEqualLitRef predicate over plain values, using property names from
 * the first argument and a literal from the second.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure65(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        require(args.size == 2)

        val arg0 = interpreter.resolvePropertyNames(bindings, args[0])

        // The literal is passed before the property names, which reverses the command's argument
        // order.
        return interpreter.predicates.propertyEqualLitRef(interpreter.resolveLiteral(bindings, args[1]), arg0)
    }
}
