package com.ad.core.cache

enum class AssetQuality {
    HIGH,
    MEDIUM,
    LOW,
    AUTO
}
