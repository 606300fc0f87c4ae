/*
 * Builds a function over property objects from predicates.arrayMean. It is given two resolved
 * property paths, one for values and one for durations, a mapper from Double, and a predicate on
 * any value.
 */
package com.welredor.queryengine.interpreter

import properties.PropertyObject
import qjson.QJson

internal class InterpreterCommandToFunctionClosure3(
    val interpreter: Interpreter<Any?>
) : (Interpreter.Lookups, String, List<QJson>) -> Function1<PropertyObject<Any?>, Any?> {
    override fun invoke(
        lookups: Interpreter.Lookups,
        functionName: String,
        arguments: List<QJson>
    ): Function1<PropertyObject<Any?>, Any?> {
        // A missing fourth argument is filled with the text reference constant.
        val defaulted = interpreter.padArguments(arguments, 4, Interpreter.ReferenceConstants.textRef)
        // After padding, any count other than four throws IllegalArgumentException.
        require(defaulted.size == 4)

        val predicates = interpreter.predicates

        val valuePath = interpreter.resolvePropertyNames(lookups, defaulted[0])
        val durationPath = interpreter.resolvePropertyNames(lookups, defaulted[1])
        // The mapper and the predicate are evaluated and cast to function types; a non-function
        // result throws ClassCastException.
        val mapper = interpreter.evaluate(
            lookups,
            defaulted[2]
        ) as Function1<Double, Any>
        val predicate = interpreter.evaluate(
            lookups,
            defaulted[3]
        ) as Function1<Any?, Boolean>

        return predicates.arrayMean(
            valuePath,
            durationPath,
            mapper,
            predicate
        )
    }
}
