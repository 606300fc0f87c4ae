package com.welredor.queryengine.interpreter

import qjson.QJson

/**
 * Takes no arguments and always returns the same shared predicates.notBooleanId for
 * inverting Boolean inputs.
 */
internal class InterpreterCommandToFunctionClosure54(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (Boolean) -> Boolean {
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (Boolean) -> Boolean {
        require(args.size == 0)

        return interpreter.predicates.notBooleanId
    }
}
