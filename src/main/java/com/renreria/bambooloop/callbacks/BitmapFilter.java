package com.renreria.bambooloop.callbacks;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Callback that approves or rejects a loaded bitmap for its uri and load id.
 */
public interface BitmapFilter {
    /**
     * Decide whether the bitmap is accepted or not.
     *
     * @return true if the bitmap is accepted, false if not
     */
    boolean accept(Uri uri, Bitmap bitmap, int loadId);
}
