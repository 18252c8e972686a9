/*
 * Watches an ImageView's drawable on each global layout pass and calls back whenever the bitmap
 * behind it changes. bind records the view, registers the listener and takes a snapshot of the
 * current bitmap, so only later changes are reported. getCurrentBitmap yields null for a missing
 * or non-bitmap drawable.
 */
package com.renreria.bambooloop.binding2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.renreria.bambooloop.binding.Consumer;

final class ImageBitmapBinding extends AbstractViewBinding {
    /**
     * Holds the last bitmap seen, which is compared with equals against the current one on each
     * layout pass.
     */
    Bitmap bitmap;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public final void onGlobalLayout() {
            Bitmap currentBitmap = getCurrentBitmap();

            // This branch avoids calling equals on null. A change from null to a bitmap is
            // reported and null to null is not; a change from a bitmap to null is reported through
            // the else branch.
            if (bitmap == null) {
                if (currentBitmap != null) {
                    onBitmapChanged(bitmap, currentBitmap);
                    bitmap = currentBitmap;
                }
            } else {
                if (bitmap.equals(currentBitmap) == false) {
                    onBitmapChanged(bitmap, currentBitmap);
                    bitmap = currentBitmap;
                }
            }
        }
    };
    private Consumer<Bitmap> callback;

    public ImageBitmapBinding(Consumer<Bitmap> c) {
        this.callback = c;
    }

    @Override
    public final void unbind(Object object) {
        ((View) object).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public final void bind(Object object) {
        // setSource must run first, because getCurrentBitmap reads the view through getView.
        setSource(object);
        ((View) object).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        bitmap = getCurrentBitmap();
    }

    void onBitmapChanged(Bitmap oldBitmap, Bitmap bitmap) {
        callback.call(bitmap);
    }

    Bitmap getCurrentBitmap() {
        return ((ImageView) getView()).getDrawable() != null && ((ImageView) getView()).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ((ImageView) getView()).getDrawable()).getBitmap() : null;
    }
}
