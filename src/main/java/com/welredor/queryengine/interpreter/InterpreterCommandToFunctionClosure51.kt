/*
 * Compiles a one-argument command into the predicate that predicates.isLessEqual builds from the
 * evaluated number.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure51(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        // A count other than one throws IllegalArgumentException before anything is evaluated.
        require(args.size == 1)

        val arg0 = interpreter.evaluate(bindings, args[0])
        return interpreter.predicates.isLessEqual(arg0 as Double) as GeneralPredicate
    }
}
