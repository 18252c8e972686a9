package com.renreria.bambooloop.imageloading.bitmaptasks;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.imageloading.BitmapCache;

import java.util.concurrent.Executor;

/**
 * Loads a bitmap on the given executor and waits for the result.
 *
 */
public final class BitmapLoader extends BlockingTask<Uri, Bitmap> {
    private BitmapCache host;

    public BitmapLoader(Executor executor, BitmapCache host) {
        super(executor);
        this.host = host;
    }

    /**
     * Blocks until the uri is decoded on the executor and returns whatever the decode produced.
     */
    public final Bitmap loadBitmap(Uri uri) {
        return runAndWait(new UriBitmapTask(host, uri));
    }

}
