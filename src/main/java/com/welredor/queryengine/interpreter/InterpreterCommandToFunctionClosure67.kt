/*
 * Builds a predicate over P from exactly two arguments: the first is resolved to property names
 * and the second to a literal, and both go to propertyNotEqualLitRef.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import qjson.QJson

internal class InterpreterCommandToFunctionClosure67<P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups, String, List<QJson>, Function1<P, Boolean>> {
  override fun invoke(
    lookups: Lookups,
    command: String,
    cmds: List<QJson>
  ): Function1<P, Boolean> {
    require(cmds.size == 2)
    // The names are resolved once, while the predicate is built, so each later call of the
    // returned function reuses this resolved path.
    val propertyNames = interpreter.resolvePropertyNames(lookups, cmds[0])
    return interpreter.predicates.propertyNotEqualLitRef(
      interpreter.resolveLiteral(lookups, cmds[1]),
      propertyNames
    )
  }
}
