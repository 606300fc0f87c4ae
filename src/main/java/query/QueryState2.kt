package query

typealias QueryState2 = wi.QueryState
