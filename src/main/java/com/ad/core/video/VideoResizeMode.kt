/*
 * Maps the resize modes to integer raw values; toVideoResizeMode returns null for any value
 * outside 0 through 4.
 */
package com.ad.core.video

enum class VideoResizeMode(val rawValue: Int) {
    FIT(0),
    FIXED_WIDTH(1),
    FIXED_HEIGHT(2),
    FILL(3),
    ZOOM(4);

    companion object {
        fun toVideoResizeMode(value: Int): VideoResizeMode? {
            return (0..4).firstOrNull { VideoResizeMode.values()[it].rawValue == value }
                    ?.let { VideoResizeMode.values()[it] }
        }
    }
}
