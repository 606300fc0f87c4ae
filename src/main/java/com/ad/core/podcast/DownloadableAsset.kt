package com.ad.core.podcast

import android.net.Uri

/**
 * DownloadableAsset represents a downloadable/cacheable asset.
 *
 * @property url The Uri of the remote file.
 * @property mimeType The mime type of the downloaded file.
 * @property expectedContentLength The expected content length of the remote file in bytes.
 * @property state The current state of the asset.
 * @property location The downloaded file URI.
 */
class DownloadableAsset(
        var url: Uri,
        var mimeType: String,
        var expectedContentLength: Long,
        var state: DownloadState,
        var location: Uri
)
