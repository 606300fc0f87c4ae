package com.welredor.queryengine.queries

/** What runs alongside the query operations: source names the origin put before error messages. */
class QueryEffect(val source: () -> String) {
    companion object {
        fun createDefault(source: () -> String) = QueryEffect(source)
    }
}
