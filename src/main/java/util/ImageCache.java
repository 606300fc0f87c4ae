package util;

import android.graphics.Bitmap;

/**
 * Singleton to provide simple memory caching for image bitmaps
 */
public final class ImageCache
{
    /**
     * Process-wide bitmap cache.
     */
    public BitmapLruCache cache = null;

    public static ImageCache instance = null;

    /**
     * singleton pattern
     */
    public static synchronized ImageCache getInstance()
    {
        if (instance == null)
        {
            instance = new ImageCache();

            // Heap in KB divided by 100 then multiplied by 10, roughly 10%; for example 262144 KB
            // gives 26210.
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 100 * 10;

            instance.cache = new BitmapLruCache(cacheSize); //10% of the max heap, in kilobytes
        }

        return instance;
    }

    /**
     * Caches the bitmap with the specified ID
     */
    public void cacheBitmap(String id, Bitmap bitmap)
    {
        if(id == null)
            return;

        // Checking and inserting under one lock keeps an existing entry from being overwritten.
        synchronized(this) {
            if (getBitmap(id) == null)
                cache.put(id, bitmap);
        }
    }

    /**
     * Returns the bitmap of the item with the specified ID, or null if fails
     */
    public synchronized Bitmap getBitmap(String id)
    {
        if(id == null)
            return null;

        return (Bitmap) cache.get(id);
    }
}
