/*
 * Builds a function from PropertyObject<P> to Any through arrayMax, using four arguments: two
 * resolved property-name lists, a function of Double and a function of Any? that returns Boolean.
 */
package com.welredor.queryengine.interpreter

import com.welredor.queryengine.interpreter.Interpreter.Lookups
import com.welredor.queryengine.interpreter.Interpreter.ReferenceConstants
import properties.PropertyObject
import qjson.QJson

internal class InterpreterCommandToFunctionClosure8<P>(
  val interpreter: Interpreter<P>
) : Function3<Lookups, String, List<QJson>, Function1<PropertyObject<P>, Any>> {
  override fun invoke(
    lookups: Lookups,
    command: String,
    cmds: List<QJson>
  ): Function1<PropertyObject<P>, Any> {
    // Missing trailing arguments are filled with textRef up to four entries before the size check.
    val padded = interpreter.padArguments(cmds, 4, ReferenceConstants.textRef)
    require(padded.size == 4)
    // Unlike the other builders, this one returns a result of type Any rather than Boolean, and
    // its input is a PropertyObject instead of P.
    return interpreter.predicates.arrayMax(
      interpreter.resolvePropertyNames(lookups, padded[0]),
      interpreter.resolvePropertyNames(lookups, padded[1]),
      interpreter.evaluate(lookups, padded[2]) as Function1<Double, Any>,
      interpreter.evaluate(lookups, padded[3]) as Function1<Any?, Boolean>
    )
  }
}
