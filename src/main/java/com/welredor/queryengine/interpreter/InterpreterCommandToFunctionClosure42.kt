package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import properties.PropertyObject
import qjson.QJson

/**
 * Builds the PropertyObject variant of property less-or-equal from a path and a numeric literal;
 * exactly two arguments are required.
 */
internal class InterpreterCommandToFunctionClosure42(
    private val interpreter: Interpreter<Any>
) : (Interpreter.Lookups, String, List<QJson>) -> ((PropertyObject<Any>) -> Boolean) {
    override fun invoke(
        lookups: Interpreter.Lookups,
        command: String,
        arguments: List<QJson>
    ): (PropertyObject<Any>) -> Boolean {
        val args = arguments
        require(args.size == 2)
        val predicates: Predicates<Any> = interpreter.predicates
        val path: List<String> = interpreter.resolvePropertyNames(lookups, args[0])
        // The cast throws ClassCastException when the evaluated second argument is not a Number.
        val literal = interpreter.evaluate(lookups, args[1]) as Number
        val predicate = predicates.propertyLessEqual_(path, literal)
        return predicate
    }
}
