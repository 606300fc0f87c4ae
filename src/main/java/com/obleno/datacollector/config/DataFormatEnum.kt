package com.obleno.datacollector.config

/** The body format of data-collector uploads. */
enum class DataFormatEnum {
    JSON,
    PROTO
}
