/*
 * Wraps the evaluated single argument in the predicate that predicates.arrayContains builds.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure58(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        // A count other than one throws IllegalArgumentException before the argument is evaluated.
        require(args.size == 1)

        val arg0 = interpreter.evaluate(bindings, args[0])
        return interpreter.predicates.arrayContains(arg0 as Any)
    }
}
