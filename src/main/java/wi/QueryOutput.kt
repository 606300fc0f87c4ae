package wi

/** Whether the user is in the query's segment. */
data class QueryOutput(val value: Boolean)
