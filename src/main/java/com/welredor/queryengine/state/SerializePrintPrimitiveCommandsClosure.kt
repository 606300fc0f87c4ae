/*
 * Renders a primitive operation as its code from CRDTStateJson.operationCode, followed by the
 * count unless the count is one.
 */
package com.welredor.queryengine.state

internal object SerializePrintPrimitiveCommandsClosure : (PrimitiveOperation) -> String? {
    override fun invoke(it: PrimitiveOperation): String? =
        if (it.count == 1) CRDTStateJson.operationCode(it).toString()
        else "${CRDTStateJson.operationCode(it)}${it.count}"
}
