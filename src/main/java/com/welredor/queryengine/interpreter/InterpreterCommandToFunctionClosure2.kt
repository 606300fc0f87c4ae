/*
 * Builds a function from property objects to a value through arrayLength. It uses names from the
 * first argument, an Int mapping from the second and a predicate from the third, after padding to
 * three with textRef.
 */
package com.welredor.queryengine.interpreter

import properties.PropertyObject
import qjson.QJson

internal class InterpreterCommandToFunctionClosure2(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> (PropertyObject<Any>) -> Any? {
    override fun invoke(
        lookups: Interpreter.Lookups,
        name: String,
        args: List<QJson>
    ): (PropertyObject<Any>) -> Any? {
        val arg = interpreter.padArguments(
            args,
            3,
            Interpreter.ReferenceConstants.textRef
        )
        // Three entries are required after padding. The Int mapping and predicate casts are
        // unchecked, so a mistyped lambda fails only when arrayLength invokes it.
        require(arg.size == 3)
        return interpreter.predicates
            .arrayLength(
                interpreter.resolvePropertyNames(lookups, arg[0]),
                interpreter.evaluate(lookups, arg[1]) as (Int) -> Any,
                interpreter.evaluate(lookups, arg[2]) as (Any?) -> Boolean
            )
    }
}
