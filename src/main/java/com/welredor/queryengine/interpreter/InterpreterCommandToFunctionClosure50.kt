/*
 * Compiles a one-argument command into the predicate that predicates.isLess builds from the
 * evaluated number.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure50(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        require(args.size == 1)

        val arg0 = interpreter.evaluate(bindings, args[0])
        // An evaluated Int such as 3 fails this cast with ClassCastException; it is not widened to
        // 3.0.
        return interpreter.predicates.isLess(arg0 as Double) as GeneralPredicate
    }
}
