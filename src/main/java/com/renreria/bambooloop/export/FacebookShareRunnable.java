/*
 * Uploads the export to Facebook through the host's facebookHelper service with the share text,
 * passing the waiter so the helper can report the outcome to the thread blocked in
 * exportToFacebook.
 */
package com.renreria.bambooloop.export;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.util.FacebookHelper;

import java.io.File;

final class FacebookShareRunnable implements Runnable {

    private CharSequence text;
    private ExportResultWaiter waiter;
    private ExportOptions options;
    private Uri uri;
    private Bitmap bitmap;
    private ExportManager manager;

    FacebookShareRunnable(ExportManager manager, Uri uri, ExportOptions options, CharSequence text, ExportResultWaiter waiter, Bitmap bitmap) {
        this.manager = manager;
        this.uri = uri;
        this.options = options;
        this.text = text;
        this.waiter = waiter;
        this.bitmap = bitmap;
    }

    public final void run() {
        FacebookHelper facebookHelper = (FacebookHelper) manager.activity.asContext().getSystemService("facebookHelper");
        // Without a file URI, or when the destination disables images, the in-memory bitmap is
        // uploaded instead; with no bitmap either, result 2 is reported at once so the waiting
        // thread is released.
        if (uri == null || !options.isImageEnabled()) {
            if (bitmap != null) {
                facebookHelper.uploadBitmap(manager.activity.asContext(), bitmap, text.toString(), waiter);
            } else {
                waiter.setResult(new Integer(2));
            }
        } else {
            // Otherwise the rendered file at the URI path is uploaded.
            facebookHelper.uploadPhoto(manager.activity.asContext(), new File(uri.getPath()), text.toString(), waiter);
        }
    }
}
