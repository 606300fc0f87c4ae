/*
 * Rejects a JSON object tuple element with a fixed failure message, without reading any of its
 * fields.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonObject
import xi.NumericValue

internal object ParseParseTupleElementClosure5 : (JsonObject) -> DefaultValues<NumericValue> {
  override operator fun invoke(obj: JsonObject): DefaultValues<NumericValue> {
    return DefaultValues.Failure("{object}")
  }
}
