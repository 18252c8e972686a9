/*
 * BitmapRef over a Bitmap that is already available: release does nothing, and getBitmap returns
 * null only after dispose.
 */
package com.renreria.bambooloop.storage.cache;

import android.graphics.Bitmap;

final class BitmapHolder implements BitmapRef {
    private Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void dispose() {
        this.bitmap = null;
    }

    @Override
    public final Bitmap getBitmap() {
        return this.bitmap;
    }
}
