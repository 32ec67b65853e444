/*
 * Byte-sized LRU memory cache for Volley's ImageLoader, keyed by request URL. sizeOf makes maxSize
 * a budget in bytes. On API 21 and later, each insert first lets resizeIfNecessary adjust that
 * budget to the heap figure that MemoryHelper reports.
 */
package com.bralerex.igservice.implementation.volleyimpl;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.bralerex.igservice.utils.MemoryHelper;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(final String url) {
        return get(url);
    }

    @Override
    public void putBitmap(final String url, final Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 21) {
            resizeIfNecessary();
        }

        put(url, bitmap);
    }

    /**
     * The target is 10% of the reported available heap. With 200,000,000 bytes it is 20,000,000,
     * so a 16,000,000-byte budget grows to it. A cache holding over 100,000,000 bytes shrinks to
     * it, and LruCache evicts the least recently used entries.
     */
    private void resizeIfNecessary() {
        double availableHeapSize = MemoryHelper.availableHeapSizeInBytes();
        double cacheSize = availableHeapSize * .10d;
        int newSize = (int) cacheSize;

        boolean cacheInUse = size() > (availableHeapSize / 2d);
        boolean cacheTooSmall = maxSize() < cacheSize;

        if (cacheInUse || cacheTooSmall) {
            resize(newSize);
        }
    }
}
