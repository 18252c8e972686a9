package com.renreria.bambooloop.binding2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.f;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Detects changes to the ImageView's bitmap by checking it on each global layout pass.
 */
final class ImageBitmapBinding extends AbstractViewBinding {
    /**
     * The last bitmap seen. It is null when the drawable is absent or is not a BitmapDrawable.
     */
    Bitmap bitmap;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public final void onGlobalLayout() {
            Bitmap currentBitmap = getCurrentBitmap();

            // A change from null to a bitmap is reported. A change from a bitmap to null is also
            // reported, since equals(null) is false.
            if (bitmap == null) {
                if (currentBitmap != null) {
                    onBitmapChanged(bitmap, currentBitmap);
                    bitmap = currentBitmap;
                }
            } else {
                // Bitmap does not override equals, so this is a reference check. A new bitmap with
                // the same pixels still counts as a change.
                if (bitmap.equals(currentBitmap) == false) {
                    onBitmapChanged(bitmap, currentBitmap);
                    bitmap = currentBitmap;
                }
            }
        }
    };
    private f<Bitmap> callback;

    public ImageBitmapBinding(f<Bitmap> c) {
        this.callback = c;
    }

    @Override
    public final void unbind(Object object) {
        ((View) object).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public final void bind(Object object) {
        ((View) object).getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // Taken at bind so the bitmap already shown is not reported as a change.
        bitmap = getCurrentBitmap();
    }

    void onBitmapChanged(Bitmap oldBitmap, Bitmap bitmap) {
        f<Bitmap> callback = this.callback;
        getView();
    }

    /**
     * Only a BitmapDrawable yields a bitmap. Any other drawable reads as null, the same as no
     * drawable.
     */
    Bitmap getCurrentBitmap() {
        return ((ImageView) getView()).getDrawable() != null && ((ImageView) getView()).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ((ImageView) getView()).getDrawable()).getBitmap() : null;
    }
}
