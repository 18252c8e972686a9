/*
 * Renders style previews on the thread that calls call with a painter. It loops, pulling styles
 * from the supplier, setting each on the painter, drawing a bitmap of the fixed preview size and
 * handing the style and bitmap to the callback. When the supplier returns null, the loop waits on
 * the lock until checkAgain or dispose wakes it. dispose sets finished, which ends the loop and
 * stops further callbacks, after which the loop drops its references.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.binding.Supplier;
import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.Style;
import com.renreria.bambooloop.writing.core.WritingEngine;

public class StylePreviewWorker implements Consumer<WritingEngine>, Disposable {

    private static final boolean DEBUG = false;

    /**
     * Volatile because dispose sets it from another thread while the loop reads it.
     */
    private volatile boolean finished = false;
    private Supplier<Style> stylesGetter;
    private BiConsumer<Style, Bitmap> previewCallback;
    private Object lock;
    /**
     * Guarded by lock; checkAgain sets it, and it is cleared after each wait.
     */
    private boolean pending = false;
    private Point previewSize;

    public StylePreviewWorker(Supplier<Style> stylesGetter, BiConsumer<Style, Bitmap> previewCallback, int width, int height) {
        this.stylesGetter = stylesGetter;
        this.previewCallback = previewCallback;
        this.lock = new Object();
        this.previewSize = new Point(width, height);
    }

    @Override
    public void call(WritingEngine painter) {
        // call does not return until dispose has been called, so it occupies its thread for the
        // worker's whole life.
        while (!finished) {
            Style style = stylesGetter.call();

            if (style != null) {
                painter.setStyle(style.getId());
                Bitmap bitmap = painter.getBitmap(previewSize.x, previewSize.y);
                onStylePreview(style, bitmap);
            } else {
                // got nothing, wait until checkAgain() or dispose()
                try {
                    synchronized (lock) {
                        // pending records a checkAgain that came before the wait.
                        if (!pending && !finished) {
                            lock.wait();
                        }
                        pending = false;
                    }
                } catch (InterruptedException e) {
                    // After an interrupt the loop continues and asks the supplier again.
                    e.printStackTrace();
                }
            }
        }

        // Released only after the loop has ended, that is, after dispose.
        lock = null;
        stylesGetter = null;
        previewCallback = null;
    }

    public void checkAgain() {
        // Marks a pending check and wakes the worker if it waits; a style supplied during rendering
        // is picked up on the next loop turn.
        Object l = lock;
        // The lock is read into a local because the loop sets the field to null when it ends; once
        // it is null, checkAgain does nothing.
        if (l != null) {
            try {
                synchronized (l) {
                    pending = true;
                    l.notify();
                }
            } catch (IllegalMonitorStateException e) {
            }
        }
    }

    private void onStylePreview(Style style, Bitmap bitmap) {
        // Checked again so that a preview finished after dispose is not delivered.
        if (!finished) {
            previewCallback.call(style, bitmap);
        }
    }

    @Override
    public void dispose() {
        finished = true;
        // The wake-up lets a waiting loop see finished and exit.
        checkAgain();
    }

}
