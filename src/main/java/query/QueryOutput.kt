package query

typealias QueryOutput = wi.QueryOutput
