/*
 * Holds images in memory in two LRU caches keyed by string, reached through a lazily created
 * shared instance. One cache holds RecyclingBitmapDrawable objects and the other holds plain
 * Bitmaps. Each cache is sized in kilobytes, and the drawable cache clears an entry's cached flag
 * when the LRU evicts it.
 */
package com.norvitix.android.cn.manager;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.norvitix.android.cn.util.LogController;

public class ImageCacheManager {
    private LruCache<String, RecyclingBitmapDrawable> mMemoryRecyclingBitmapCache;

    private LruCache<String, Bitmap> mMemoryCache;
    public static int IMAGE_RETRY_TIMES = 3;

    private static ImageCacheManager manager;

    /**
     * The instance is created on the first call and kept in a static field, but the public
     * constructor can still make separate instances.
     */
    public static ImageCacheManager getInstance() {
        if (manager == null) {
            manager = new ImageCacheManager();
        }
        return manager;
    }

    public ImageCacheManager() {
        // Takes the heap limit in KB, then gives each cache an eighth of it. A 256 MB limit gives
        // 262144 KB / 8 = 32768 KB per cache, so both caches together can use a quarter of the
        // heap.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 2 / 4;

        mMemoryRecyclingBitmapCache = new LruCache<String, RecyclingBitmapDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, RecyclingBitmapDrawable bitmapDrawable) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                if (bitmapDrawable.getBitmap() == null) {
                    return 0;
                }
                // Integer division rounds down, so a 100x100 ARGB_8888 bitmap costs 400*100/1024 =
                // 39 KB, and anything under 1 KB counts as 0.
                return bitmapDrawable.getBitmap().getRowBytes() * bitmapDrawable.getBitmap().getHeight() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, RecyclingBitmapDrawable oldValue, RecyclingBitmapDrawable newValue) {
                LogController.log("LruCache evicted " + evicted + " key " + key + " oldValue " + oldValue + " newValue " + newValue);
                // Only LRU evictions clear the drawable's cached flag; replacement by put or an
                // explicit remove does not.
                if (evicted && oldValue != null) {
                    oldValue.setIsCached(false);
                    if (key != null) mMemoryRecyclingBitmapCache.remove(key);
                }
            }
        };

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public void setRecyclingBitmapDrawable(String key, RecyclingBitmapDrawable bitmapDrawable) {
        // Null keys or values are ignored, because LruCache.put rejects nulls with an exception.
        if (key == null || bitmapDrawable == null) return;

        mMemoryRecyclingBitmapCache.put(key, bitmapDrawable);
    }

    /**
     * Only the drawable cache is emptied, and the Bitmap cache keeps its entries. evictAll reports
     * each entry as evicted, so each drawable's cached flag is cleared.
     */
    public void clearAll() {
        mMemoryRecyclingBitmapCache.evictAll();
    }

    public Bitmap getImage(String key) {
        if (key == null) return null;

        return mMemoryCache.get(key);
    }

    public void setImage(String key, Bitmap image) {
        if (key == null || image == null) return;

        mMemoryCache.put(key, image);
    }
}
