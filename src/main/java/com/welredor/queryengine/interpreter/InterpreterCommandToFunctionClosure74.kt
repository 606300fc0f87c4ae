/*
 * Builds a predicate over P by resolving the first argument to property names and evaluating the
 * second to a Number, then calling timeGreaterEqual_.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import qjson.QJson

internal class InterpreterCommandToFunctionClosure74<P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups, String, List<QJson>, Function1<P, Boolean>> {
  override fun invoke(
    lookups: Lookups,
    command: String,
    cmds: List<QJson>
  ): Function1<P, Boolean> {
    // Both arguments must be present, since cmds is indexed without padding and any other count
    // fails here first.
    require(cmds.size == 2)
    return interpreter.predicates.timeGreaterEqual_(
      interpreter.resolvePropertyNames(lookups, cmds[0]),
      interpreter.evaluate(lookups, cmds[1]) as Number
    )
  }
}
