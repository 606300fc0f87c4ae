/*
 * Orders media files by descending bitrate; a null bitrate counts as 0, so 500 sorts before null.
 */
package com.ad.core.adBaseManager.internal

import com.ad.core.adFetcher.model.MediaFile

import java.util.Comparator

internal object BitrateDescendingComparator : Comparator<MediaFile> {
    override fun compare(mediaFile1: MediaFile, mediaFile2: MediaFile): Int {
        return  (mediaFile2.bitrate ?: 0) - (mediaFile1.bitrate ?: 0)
    }

}
