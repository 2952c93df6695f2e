package com.drarinex.tracker.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/** In-memory bitmaps by URL (4 MB, least recently used go first). */
public class CacheManager {

    private static CacheManager sInstance;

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

    public Bitmap getBitmap(String url) {
        return mBitmaps.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        mBitmaps.put(url, bitmap);
    }
}
