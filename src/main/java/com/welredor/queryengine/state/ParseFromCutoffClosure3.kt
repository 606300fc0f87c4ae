/*
 * Builds a cutoff value in default mode from an optional numeric input and the stored commands,
 * group string and object.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject
import values.CRDTStateValue
import xi.NumericValue

internal class ParseFromCutoffClosure3(
  val primitiveCommands: List<PrimitiveOperation>,
  val groupCmdString: String,
  val obj: JsonObject
) : (NumericValue?) -> DefaultValues<CRDTStateValue> {
  override operator fun invoke(v: NumericValue?): DefaultValues<CRDTStateValue> {
    // A null number goes to the builder unchanged, and the result is always a success.
    return DefaultValues.Success<CRDTStateValue>(CutoffBuilder.build(v, this.primitiveCommands, this.groupCmdString, this.obj, CutoffBuilder.BuildMode.DefaultMode))
  }
}
