/*
 * Process-wide in-memory bitmap cache for Volley's ImageLoader, keyed by URL. Its size is counted
 * in bytes, and the least recently used entries are evicted first.
 */
package com.drarinex.tracker.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** In-memory bitmaps by URL (4 MB, least recently used go first). */
public class CacheManager implements ImageLoader.ImageCache {

    private static CacheManager sInstance;

    /**
     * The limit is 4,194,304 bytes because sizeOf returns each bitmap's byte count; a 1000 by 1000
     * ARGB_8888 bitmap takes 4,000,000 of those bytes.
     */
    private final LruCache<String, Bitmap> mBitmaps = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mBitmaps.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mBitmaps.put(url, bitmap);
    }
}
