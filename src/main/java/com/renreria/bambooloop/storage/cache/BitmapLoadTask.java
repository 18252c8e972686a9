/*
 * BitmapRef that loads its Bitmap asynchronously. The constructor hands itself to the executor.
 * run decodes the Uri through BitmapCache, counts references with BitmapRefCounter and reports to
 * the callback, then may downscale to targetSize and report a second time. release can come from
 * another thread and cancels both the flag and the decode, and dispose gives back the count on the
 * held bitmap.
 */
package com.renreria.bambooloop.storage.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.popup.BitmapRefCounter;
import com.renreria.bambooloop.imageloading.BitmapCache;

import java.util.concurrent.Executor;

final class BitmapLoadTask implements BitmapRef, Runnable {
    private BiConsumer<Uri, Bitmap> callback;
    /**
     * Volatile because release sets it on the caller's thread while run reads it on the executor
     * thread.
     */
    private volatile boolean cancelled = false;
    private Bitmap bitmap;
    private BitmapCache bitmapCache;
    private BitmapFactory.Options decodeOptions;
    private Uri uri;
    private BitmapRefCounter bitmapManager;
    private Point targetSize;

    public BitmapLoadTask(BitmapCache bitmapCache, Executor exec, Uri uri, BiConsumer<Uri, Bitmap> callback, BitmapFactory.Options decodeOptions, BitmapRefCounter mgr, Point targetSize) {
        this.decodeOptions = decodeOptions;
        this.callback = callback;
        this.bitmapCache = bitmapCache;
        this.uri = uri;
        this.bitmapManager = mgr;
        this.targetSize = targetSize;
        // Every field is assigned before this point, because run may start on the executor before
        // the constructor returns.
        exec.execute(this);
    }

    @Override
    public final void dispose() {
        if (this.bitmap != null && this.bitmapManager != null) {
            this.bitmapManager.release(this.bitmap);
        }
        this.decodeOptions = null;
        this.bitmap = null;
        this.uri = null;
        this.callback = null;
        this.bitmapManager = null;
        this.targetSize = null;
    }

    @Override
    public final void run() {
        // Locals keep the manager and Uri usable even if dispose clears the fields mid-run.
        BitmapRefCounter mgr = this.bitmapManager;
        Uri sUri = this.uri;
        if (!this.cancelled) {
            Bitmap bmp = this.bitmapCache.decodeBitmap(sUri, this.decodeOptions);
            // Checked again after decoding: a task cancelled during the decode drops the result
            // without acquiring it or calling back.
            if (!this.cancelled) {
                if (bmp != null) {
                    // Two counts are taken: one that survives as the task's own, and one that is
                    // given back at the end of run.
                    mgr.acquire(bmp);
                    mgr.acquire(bmp);
                }
                this.bitmap = bmp;
                Point sz = this.targetSize;
                if (this.callback != null) {
                    this.callback.call(sUri, this.bitmap);
                }
                if (bmp != null && sz != null) {
                    // Only width is compared, and the bitmap is scaled to exactly sz.x by sz.y, so
                    // the aspect ratio can change. Example: 1024x768 with target 256x256 becomes
                    // 256x256.
                    if (bmp.getWidth() > sz.x) {
                        Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, sz.x, sz.y, true);
                        // The equality check prevents an extra acquire and a double callback if
                        // createScaledBitmap hands back the source bitmap.
                        if (!bmp2.equals(bmp)) {
                            mgr.acquire(bmp2);
                            this.bitmap = bmp2;
                            // Net counts after scaling: the original ends at zero after the final
                            // release below, and the scaled bitmap keeps one, which dispose gives
                            // back.
                            mgr.release(bmp);
                            if (this.callback != null) {
                                this.callback.call(sUri, this.bitmap);
                            } else {
                                mgr.release(bmp2);
                            }
                        }
                    }
                }
                if (bmp != null) {
                    // This balances the second acquire; an unscaled bitmap keeps one count, which
                    // dispose gives back.
                    mgr.release(bmp);
                }
                // Dropped after a finished run, so the task no longer retains the callback, and a
                // later release no longer requests decode cancellation.
                this.decodeOptions = null;
                this.callback = null;
                this.targetSize = null;
            }
        }
    }

    @Override
    public final void release() {
        this.cancelled = true;
        if (this.decodeOptions != null) {
            // Asks a BitmapFactory decode that is running with these options to stop early.
            this.decodeOptions.requestCancelDecode();
            this.decodeOptions = null;
        }
    }

    @Override
    public final Bitmap getBitmap() {
        return this.bitmap;
    }
}
