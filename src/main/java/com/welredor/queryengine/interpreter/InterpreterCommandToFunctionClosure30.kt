/*
 * Builds a property-inequality predicate from a property path and a literal value.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure30(
    val interpreter: Interpreter<Any?>
) : (Interpreter.Lookups, String, List<QJson>) -> GeneralPredicate {
    override fun invoke(lookups: Interpreter.Lookups, functionName: String, arguments: List<QJson>): GeneralPredicate {
        // Any count other than two throws IllegalArgumentException.
        require(arguments.size == 2)
        val path = interpreter.resolvePropertyNames(lookups, arguments[0])
        // The compared value is cast, not evaluated, so only a JSON primitive literal is accepted.
        return interpreter.predicates.propertyNotEqual(
            path,
            arguments[1] as QJson.QJsonPrimitive
        )
    }
}
