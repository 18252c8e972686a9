/*
 * Decodes the bitmap at one URI through the host's decodeBitmap on the executor thread and hands
 * the result to the callback; BitmapLoader runs this task and waits for it.
 */
package com.renreria.bambooloop.imageloading.bitmaptasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.renreria.bambooloop.imageloading.BitmapCache;

/**
 * Bitmap decoding from uri.
 *
 */
final class UriBitmapTask extends CallbackTask<Uri, Bitmap> {
    private BitmapFactory.Options options;
    private Uri uri;

    public UriBitmapTask(BitmapCache host, Uri uri) {
        super(host);
        this.uri = uri;
    }

    @Override
    public final void run() {
        // The options argument is passed as null.
        Bitmap result = host.decodeBitmap(uri, null);
        notifyResult(uri, result);
    }

    @Override
    protected final void clear() {
        // Drops the URI and options after notifyResult, alongside the callback and host cleared by
        // the base class.
        super.clear();
        this.uri = null;
        this.options = null;
    }

}
