package com.welredor.queryengine.queries

import properties.PropertyObject

typealias Predicate<T> = (T) -> Boolean

typealias PropertyObjectPredicate<T> = (PropertyObject<T>?) -> Boolean
