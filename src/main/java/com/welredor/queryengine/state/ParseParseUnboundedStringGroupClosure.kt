/*
 * Converts each JSON entry into CRDT state and stores it in the shared map under its key.
 */
package com.welredor.queryengine.state

import kotlinx.serialization.json.JsonElement

internal class ParseParseUnboundedStringGroupClosure(
  val output: HashMap<String, CRDTState>
) : (String, JsonElement) -> Unit {
  override operator fun invoke(k: String, v: JsonElement) {
    // HashMap.put replaces any earlier value, so a repeated key keeps the last entry.
    output.put(k, CutoffBuilder.fromJson(v));
  }
}
