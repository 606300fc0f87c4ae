package com.obleno.datacollector.internal.model

/** Internal and external storage sizes in bytes; external ones null when there is none. */
data class StorageInfoModel(
    val internalStorageAvailableSize: Long,
    val internalStorageSize: Long,
    val externalStorageAvailableSize: Long?,
    val externalStorageSize: Long?
)
