/*
 * Builds a cutoff value from a string input and the stored commands, group string and object.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject
import values.CRDTStateValue

internal class ParseFromCutoffClosure2(
  val primitiveCommands: List<PrimitiveOperation>,
  val groupCmdString: String,
  val obj: JsonObject
) : (String) -> DefaultValues<CRDTStateValue> {
  override operator fun invoke(v: String): DefaultValues<CRDTStateValue> {
    // Only this string case passes StringMode; the result is always wrapped as a success.
    return DefaultValues.Success<CRDTStateValue>(CutoffBuilder.build(v, this.primitiveCommands, this.groupCmdString, this.obj, CutoffBuilder.BuildMode.StringMode))
  }
}
