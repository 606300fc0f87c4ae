/*
 * Turns a string tuple element into a failure that uses the string itself as its message.
 */
package com.welredor.queryengine.state

import xi.NumericValue

internal object ParseParseTupleElementClosure2 : (String) -> DefaultValues<NumericValue> {
  override operator fun invoke(v: String): DefaultValues<NumericValue> {
    return DefaultValues.Failure(v)
  }
}
