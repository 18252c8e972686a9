/*
 * Writes one bitmap to its URI through the BitmapCache host on whatever thread runs it, then
 * reports the boolean outcome, keyed by the URI, to its callback.
 */
package com.renreria.bambooloop.imageloading.bitmaptasks;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.imageloading.BitmapCache;

/**
 * Bitmap saving task.
 *
 */
public final class BitmapSaveTask extends CallbackTask<Uri, Boolean> {

    private Bitmap bitmap;
    private Uri uri;
    /**
     * Integer.MIN_VALUE is outside 1 to 100, so an instance built without a quality takes the
     * saveBitmap path.
     */
    private int quality = Integer.MIN_VALUE;

    private BitmapSaveTask(BitmapCache host, Uri uri, Bitmap bitmap) {
        super(host);
        this.bitmap = bitmap;
        this.uri = uri;
    }

    public BitmapSaveTask(BitmapCache host, Uri uri, Bitmap bitmap, int quality) {
        this(host, uri, bitmap);
        this.quality = quality;
    }

    @Override
    public final void run() {
        boolean result;

        // Example: quality 85 calls host.accept(uri, bitmap, 85), while 0 or 101 falls back to
        // host.saveBitmap(uri, bitmap).
        if (quality > 0 && quality <= 100) {
            result = host.accept(uri, bitmap, quality);
        } else {
            result = host.saveBitmap(uri, bitmap);
        }

        // notifyResult also calls clear, so the task no longer holds the bitmap after reporting.
        notifyResult(uri, result);
    }

    @Override
    protected final void clear() {
        super.clear();
        this.bitmap = null;
        this.uri = null;
    }
}
