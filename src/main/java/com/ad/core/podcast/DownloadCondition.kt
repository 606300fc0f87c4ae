package com.ad.core.podcast

/**
 * The requirements for the download to be performed
 *
 */
enum class DownloadCondition {
    /**
     * Conditions that must hold before a download runs.
     */
    NotRoaming,
    BatteryNotLow,
    StorageNotLow,
    OnlyWhenCharging
}
