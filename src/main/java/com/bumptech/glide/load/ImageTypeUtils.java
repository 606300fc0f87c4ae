/*
 * Asks a list of header parsers, in order, for an image's orientation or type, and returns the
 * first definite answer. Both methods mark the stream once and reset it after every parser, so
 * each parser reads from the same start. A null stream yields -1 or UNKNOWN, and so does a list
 * where no parser gives an answer.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class ImageTypeUtils {
    public static int getImageOrientation(ArrayPool arrayPool, InputStream inputStream, List<ImageHeaderParser> parsers) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // reset() needs mark support, so a plain stream is wrapped in a buffered stream whose
        // buffers come from arrayPool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Parsers may read up to 5 MB before the stream is reset for the next one.
        inputStream.mark(5242880);
        for (ImageHeaderParser imageHeaderParser : parsers) {
            int orientation;
            try {
                orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
            } finally {
                // The reset sits in finally so the stream is rewound even when a parser throws,
                // before the IOException reaches the caller.
                inputStream.reset();
            }
            // -1 means this parser could not tell, so the loop tries the next one; list order
            // therefore sets which parser wins.
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getImageType(ArrayPool arrayPool, InputStream inputStream, List<ImageHeaderParser> parsers) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        inputStream.mark(5242880);
        for (ImageHeaderParser imageHeaderParser : parsers) {
            ImageHeaderParser.ImageType type;
            try {
                type = imageHeaderParser.getType(inputStream);
            } finally {
                inputStream.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
