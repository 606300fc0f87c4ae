package values

import com.welredor.queryengine.state.PrimitiveOperation
import model.StateContent

/**
 * One node of a CRDT state: its content and, for operation lists, the operations that combine its
 * elements (each operation covers the next count elements).
 */
data class CRDTStateValue(val commands: List<PrimitiveOperation>?, val content: StateContent)
