package com.welredor.queryengine.interpreter

import ui.CutoffBuilder
import vi.QJson

/**
 * Unlike the inequality check on plain values, this predicate runs on a CutoffBuilder input rather
 * than on Any?.
 */
internal class InterpreterCommandToFunctionClosure66(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (CutoffBuilder<Any>) -> Boolean {
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (CutoffBuilder<Any>) -> Boolean {
        require(args.size == 2)

        val arg0 = interpreter.resolvePropertyNames(bindings, args[0])

        // Arguments reach the predicate as literal then path, reversed from their order in args.
        return interpreter.predicates.propertyNotEqualLitRef_(interpreter.resolveLiteral(bindings, args[1]), arg0)
    }
}
