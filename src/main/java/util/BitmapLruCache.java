/*
 * Bitmap LRU cache keyed by string, with each entry weighted by its bitmap's allocated bytes.
 */
package util;

import android.graphics.Bitmap;

public final class BitmapLruCache extends androidx.collection.LruCache<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Bitmap value) {
        // maxSize is measured in this same unit, bytes, so it acts as a byte budget.
        return value.getAllocationByteCount();
    }

    @Override
    public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

    }
}
