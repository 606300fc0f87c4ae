/*
 * Builds a PropertyObject contains test whose value comes from resolveLiteral, so it is resolved
 * against the lookups and may be null.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.queries.Predicates
import properties.PropertyObject
import qjson.QJson

internal class InterpreterCommandToFunctionClosure45(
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
        val value: String? = interpreter.resolveLiteral(lookups, args[1])
        // Here the literal comes before the path in the builder call, the opposite order to
        // propertyContains_.
        val predicate = predicates.propertyContainsLitRef_(value, path)
        return predicate
    }
}
