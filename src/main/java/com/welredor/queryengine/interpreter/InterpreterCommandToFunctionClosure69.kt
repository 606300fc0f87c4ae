package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import json.QJson

internal class InterpreterCommandToFunctionClosure69<P, E : P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups<P, E>, String, List<QJson>, Function1<P, Boolean>> {
  override fun invoke(
    lookups: Lookups<P, E>,
    command: String,
    cmds: List<QJson>
  ): Function1<P, Boolean> {
    // Only the time value is taken; the one-argument form compares against the event time rather
    // than a property.
    require(cmds.size == 1)
    // A non-numeric argument throws ClassCastException at build time.
    return interpreter.predicates.timeEqual(
      interpreter.evaluate(lookups, cmds[0]) as Number
    )
  }
}
