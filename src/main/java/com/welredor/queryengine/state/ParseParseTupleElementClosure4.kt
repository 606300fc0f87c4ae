/*
 * Rejects a JSON array tuple element with a fixed failure message, without reading any of its
 * items.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonArray
import xi.NumericValue

internal object ParseParseTupleElementClosure4 : (JsonArray) -> DefaultValues<NumericValue> {
  override operator fun invoke(a: JsonArray): DefaultValues<NumericValue> {
    return DefaultValues.Failure("{Array}")
  }
}
