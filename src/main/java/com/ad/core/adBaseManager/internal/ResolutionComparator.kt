package com.ad.core.adBaseManager.internal

import com.ad.core.adFetcher.model.MediaFile

import java.util.Comparator

import kotlin.math.min

/**
 * Orders media files by their shorter side, largest first, so a portrait and a landscape file of
 * the same size compare equal before the bitrate tie-break.
 */
internal object ResolutionComparator : Comparator<MediaFile> {
    override fun compare(mediaFile1: MediaFile, mediaFile2: MediaFile): Int {
        // A missing width or height counts as 0, which puts that file after every file with both
        // sides known.
        val minSide1 = min(mediaFile1.width ?: 0, mediaFile1.height ?: 0)
        val minSide2 = min(mediaFile2.width ?: 0, mediaFile2.height ?: 0)

        var minSideDiff = minSide2 - minSide1
        if (minSideDiff == 0) {
            // if the minimum sides of the two resolutions are the same, order by bitrate,
            // the higher bitrate first (only when both bitrates are known)
            val bitrate1 = mediaFile1.bitrate
            val bitrate2 = mediaFile2.bitrate
            // If either bitrate is missing the files stay equal, so a stable sort keeps their
            // input order.
            if (bitrate1 != null && bitrate2 != null) {
                minSideDiff = bitrate2 - bitrate1
            }
        }

        return minSideDiff
    }

}
