/*
 * Receives the bitmap that exportMessage asked the host to render and carries the export on from
 * there.
 */
package com.renreria.bambooloop.export;

import android.graphics.Bitmap;

import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.Message;

import java.io.File;

final class ShareBitmapCallback implements Consumer {

    private Consumer callback;
    private ExportOptions options;
    private Message message;
    private File file;
    private ExportManager manager;

    ShareBitmapCallback(ExportManager manager, Consumer callback, Message message, File file, ExportOptions options) {
        this.manager = manager;
        this.callback = callback;
        this.message = message;
        this.file = file;
        this.options = options;
    }

    @Override
    public final void call(Object obj) {
        // With no bitmap, the caller's callback gets 1 at once and no export task starts.
        // Otherwise an ExportTask gets the message, file, bitmap, host and options along with the
        // same callback for the final result.
        Bitmap image = (Bitmap) obj;
        if (image == null) {
            callback.call(new Integer(1));
        } else {
            new ExportTask(manager, message, file, image, manager.activity, options, callback).execute(new Void[0]);
        }
    }
}
