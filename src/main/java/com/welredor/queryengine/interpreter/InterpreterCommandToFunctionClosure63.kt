/*
 * Builds a predicates.isNotEqualLitRef predicate from the first argument, which the interpreter
 * resolves as a literal using the bindings.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure63(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Any?) -> Boolean {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Any?) -> Boolean {
        // Only args[0] is read, and an empty list throws IndexOutOfBoundsException.
        return interpreter.predicates.isNotEqualLitRef(interpreter.resolveLiteral(bindings, args[0])) as GeneralPredicate
    }
}
