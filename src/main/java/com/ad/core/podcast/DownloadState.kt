package com.ad.core.podcast

/**
 * The state of the Downloadable Asset.
 */
enum class DownloadState {
    /**
     * Lowercase names are the enum's own values.
     */
    downloading, ready, failed
}
