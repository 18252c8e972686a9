/*
 * LruCache of decoded drawable resources keyed by resource id. On a miss, create decodes the
 * resource and registers it with the shared BitmapRefCounter, and entryRemoved gives that count
 * back whenever an entry leaves the cache. Because sizeOf counts every entry as one, the capacity
 * passed to super is a number of bitmaps.
 */
package com.renreria.bambooloop.storage.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.renreria.bambooloop.popup.BitmapRefCounter;

public class BitmapLruCache extends LruCache<Integer, Bitmap> {
    private BitmapRefCounter bitmapManager;
    private Resources resources;

    @Override
    protected Bitmap create(Integer drawable_id) {
        // LruCache calls this on a get miss and stores whatever acquire returns as the cached
        // value.
        return bitmapManager.acquire(BitmapFactory.decodeResource(resources, drawable_id.intValue()));
    }

    @Override
    protected void entryRemoved(boolean evicted, Integer resId, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, resId, oldValue, newValue);
        // Called on eviction, explicit removal and replacement alike, so each count taken in
        // create is released exactly once.
        if (oldValue != null) {
            bitmapManager.release(oldValue);
        }
    }

    @Override
    protected int sizeOf(Integer key, Bitmap value) {
        return 1;
    }

    public BitmapLruCache(Context context, int maxSize) {
        // The cache holds at most eight bitmaps.
        super(8);
        resources = context.getResources();
        // The Context must answer this custom service name with a BitmapRefCounter; otherwise the
        // manager is null and create throws.
        bitmapManager = (BitmapRefCounter) context.getSystemService("loop_bitmap_man");
    }
}
