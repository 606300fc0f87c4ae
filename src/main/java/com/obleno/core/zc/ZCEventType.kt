package com.obleno.core.zc

/**
 * What happened to the remote configuration.
 */
enum class ZCEventType {
    CONFIG_UPDATED
}
