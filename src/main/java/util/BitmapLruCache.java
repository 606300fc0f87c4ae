package util;

import android.graphics.Bitmap;

/**
 * LRU cache sized by bitmap bytes instead of entry count.
 */
public final class BitmapLruCache extends w.f_2 {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int f(Object key, Object value) {
        // The size unit is bytes, while ImageCache passes its maximum in kilobytes.
        return ((Bitmap) value).getAllocationByteCount();
    }

    @Override
    public void b(Object key, Object oldValue, Object newValue) {

    }
}
