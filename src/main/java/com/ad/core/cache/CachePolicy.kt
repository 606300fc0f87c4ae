package com.ad.core.cache

enum class CachePolicy {
    ASSETS
}
