package com.renreria.bambooloop.imageloading.bitmaptasks;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.callbacks.BitmapFilter;
import com.renreria.bambooloop.imageloading.BitmapCache;

import java.util.concurrent.Executor;

/**
 * Saves bitmaps on the given executor and waits for the result. {@link #dispose()} must be called in the end of lifecycle to release the held references.
 *
 */
public final class BooleanImageSaver extends BlockingTask<Uri, Boolean> implements BitmapFilter {

    private BitmapCache host;

    public BooleanImageSaver(Executor executor, BitmapCache host) {
        super(executor);
        this.host = host;
    }

    @Override
    public final void dispose() {
        host = null;
        super.dispose();
    }

    @Override
    public final boolean accept(Uri uri, Bitmap bitmap, int quality) {
        return runAndWait(new BitmapSaveTask(host, uri, bitmap, quality));
    }

}
