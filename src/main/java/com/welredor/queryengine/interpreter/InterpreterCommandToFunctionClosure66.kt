package com.welredor.queryengine.interpreter

import properties.PropertyObject
import qjson.QJson

/**
 * Unlike the inequality check on plain values, this predicate runs on a PropertyObject input rather
 * than on Any?.
 */
internal class InterpreterCommandToFunctionClosure66(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (PropertyObject<Any>) -> Boolean {
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (PropertyObject<Any>) -> Boolean {
        require(args.size == 2)

        val arg0 = interpreter.resolvePropertyNames(bindings, args[0])

        // Arguments reach the predicate as literal then path, reversed from their order in args.
        return interpreter.predicates.propertyNotEqualLitRef_(interpreter.resolveLiteral(bindings, args[1]), arg0)
    }
}
