/*
 * Builds a function over PropertyObject that passes a path, a second property path, a mapping from
 * Double and a filter predicate to Predicates.arrayMin. Short argument lists are first filled up
 * to four entries with a text reference constant.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import properties.PropertyObject
import qjson.QJson

internal class InterpreterCommandToFunctionClosure4(
    private val interpreter: Interpreter<Any>
) :
    (Interpreter.Lookups, String, List<QJson>) -> ((PropertyObject<Any>) -> Any) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (PropertyObject<Any>) -> Any {
        // Pad the argument list up to four entries before checking its size
        val args: List<QJson> = interpreter.padArguments(arguments, 4,
            com.welredor.queryengine.interpreter.Interpreter.ReferenceConstants.textRef)
        require(args.size == 4)
        val predicates: Predicates<Any> = interpreter.predicates
        val path: List<String> = interpreter.resolvePropertyNames(lookups, args[0])
        val prop1: List<String> = interpreter.resolvePropertyNames(lookups, args[1])
        // Casts to function types are unchecked because of erasure. Only the Function1 shape is
        // verified here, so a wrong parameter or result type surfaces later, when the returned
        // function runs.
        val mapping = interpreter.evaluate(lookups, args[2]) as (Double) -> Any
        val predicate = interpreter.evaluate(lookups, args[3]) as (Any?) -> Boolean
        val function = predicates.arrayMin(path, prop1, mapping, predicate)
        return function
    }
}
