package com.welredor.queryengine.interpreter

import properties.PropertyObject
import qjson.QJson

/**
 * Unlike propertyEqualLitRef, this returns a predicate over a PropertyObject instead of a plain
 * value.
 */
internal class InterpreterCommandToFunctionClosure64(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (PropertyObject<Any>) -> Boolean {
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (PropertyObject<Any>) -> Boolean {
        require(args.size == 2)

        val arg0 = interpreter.resolvePropertyNames(bindings, args[0])

        // Arguments reach the predicate as literal then path, reversed from their order in args.
        return interpreter.predicates.propertyEqualLitRef_(interpreter.resolveLiteral(bindings, args[1]), arg0)
    }
}
