/*
 * Builds the PropertyObject function that predicates.arrayProduct returns from a command's
 * arguments. The interpreter pads the arguments to four, resolves the first two as property names
 * and evaluates the last two.
 */
package com.welredor.queryengine.interpreter

import properties.PropertyObject
import qjson.QJson

internal class InterpreterCommandToFunctionClosure5(private val interpreter: Interpreter<Any>) :
    (Interpreter.Lookups, String, List<QJson>) -> (PropertyObject<Any>) -> Any {
    // The argument list is padded to four entries before it is unpacked.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(bindings: Interpreter.Lookups, command: String, args: List<QJson>): (PropertyObject<Any>) -> Any = interpreter.padArguments(
        args,
        4,
        Interpreter.ReferenceConstants.textRef
    ).let{ args ->
        require(args.size == 4)
        // Here args is the padded list, not the parameter; a non-function value at args[2] or
        // args[3] throws ClassCastException.
        interpreter.predicates.arrayProduct(
                interpreter.resolvePropertyNames(bindings, args[0]),
                interpreter.resolvePropertyNames(bindings, args[1]),
                interpreter.evaluate(bindings, args[2]) as (Double) -> Any,
                interpreter.evaluate(bindings, args[3]) as GeneralPredicate

        )
    }
}
