/*
 * Evaluates the single argument to a list of predicates and combines them into one predicate
 * through Predicates.boolLoopFalse.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import qjson.QJson

internal class InterpreterCommandToFunctionClosure57(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        require(args.size == 1)

        val arg0 = interpreter.evaluate(bindings, args[0])

        // Only the List type is checked at runtime, so an element that is not a predicate is not
        // caught by this cast.
        return Predicates.boolLoopFalse(arg0 as List<GeneralPredicate>)
    }
}
