/*
 * Prepares the painter to edit a message. It loads ink data from the resolved vector-writing URI
 * or else clears the drawing, places the photo and applies the message's style. A photo already in
 * memory is used as is; otherwise it is decoded through a BitmapLoader on the UI executor,
 * blocking this background thread, and stored on the message's editable image. On success the
 * listeners receive true.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.bitmaptasks.BitmapLoader;

import java.util.concurrent.Executor;

public final class ImageSaveTask extends MessageTask {

    /**
     * Holds the photo decoded by this task; it stays null when the photo came from the message.
     */
    private Bitmap cachedBitmap;

    @Override
    protected final void executeOn(Executor executor, Message message) {
        executeOnExecutor(executor, new EditableMessage[]{(EditableMessage) message});
    }

    @Override
    protected final Object doInBackground(Object[] messages) {
        EditableMessage message = ((EditableMessage[]) messages)[0];
        Uri inkDataUri = null;

        if (message.getVectorWritingUri() != null) {
            inkDataUri = this.uriResolver.resolveUri(message.getVectorWritingUri());
        }

        if (inkDataUri != null) {
            this.painter.loadDrawing(inkDataUri.toString());
        } else {
            // Without ink data the painter is cleared, so strokes from an earlier load do not
            // remain.
            this.painter.clearDrawing();
        }

        Bitmap photoBitmap = null;

        if (message.getImageBitmap() != null) {
            photoBitmap = message.getImageBitmap();
        }

        // Decoding happens only when the message holds no bitmap but names an image URI;
        // getEditableImage must then be non-null.
        if (photoBitmap == null && message.getImage() != null && message.getImage().getImageUri() != null) {
            BitmapLoader loader = new BitmapLoader(getUiExecutor(), this.bitmapCache);
            photoBitmap = loader.loadBitmap(message.getImage().getImageUri());
            cachedBitmap = photoBitmap;
            // Stored on the message so later work, such as DrawingSaveTask reading getPhotoBitmap,
            // need not decode it again.
            message.getEditableImage().setPhotoBitmap(photoBitmap);
        }

        // A null photoBitmap is passed on when the message has no image.
        this.painter.loadPhotoInRects(photoBitmap, null, null);
        this.painter.setStyle(message.getStyleId());
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bmp = cachedBitmap;
        super.onPostExecute(result);
    }
}
