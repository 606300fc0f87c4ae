/*
 * Builds a property-equality predicate from a property path and a literal value.
 */
package com.welredor.queryengine.interpreter

import qjson.QJson

internal class InterpreterCommandToFunctionClosure28(
    val interpreter: Interpreter<Any?>
) : (Interpreter.Lookups, String, List<QJson>) -> GeneralPredicate {
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): GeneralPredicate {
        // Any count other than two throws IllegalArgumentException.
        require(arguments.size == 2)
        val path = interpreter.resolvePropertyNames(lookups, arguments[0])
        // The second argument is cast, not evaluated, so it must already be a JSON primitive;
        // anything else throws ClassCastException.
        return interpreter.predicates.propertyEqual(
            path,
            arguments[1] as QJson.QJsonPrimitive
        )
    }
}
