/*
 * Handle to a Bitmap that may still be loading, with separate release and dispose steps.
 */
package com.renreria.bambooloop.storage.cache;

import android.graphics.Bitmap;

import com.renreria.bambooloop.callbacks.Disposable;

interface BitmapRef extends Disposable {
    Bitmap getBitmap();

    void release();
}
