/*
 * Maps the surface choices to raw values, with AUTO_SELECT as -1; toVideoSurfaceType scans all
 * four and returns null on no match.
 */
package com.ad.core.video

enum class VideoSurfaceType(val rawValue: Int) {
    AUTO_SELECT(-1),
    NONE(0),
    SURFACE_VIEW(1),
    TEXTURE_VIEW(2);

    companion object {
        fun toVideoSurfaceType(value: Int): VideoSurfaceType? {
            return (0..3).firstOrNull { VideoSurfaceType.values()[it].rawValue == value }
                    ?.let { VideoSurfaceType.values()[it] }
        }
    }
}
