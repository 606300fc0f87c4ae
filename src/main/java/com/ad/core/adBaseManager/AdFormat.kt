package com.ad.core.adBaseManager

enum class AdFormat {
    NORMAL,
    EXTENSION
}
