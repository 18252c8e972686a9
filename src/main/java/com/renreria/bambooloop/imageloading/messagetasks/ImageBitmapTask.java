/*
 * Puts the editable message's in-memory photo bitmap into the painter through loadPhotoInRects and
 * delivers that call's return value to the listeners.
 */
package com.renreria.bambooloop.imageloading.messagetasks;

import android.graphics.Bitmap;

import com.renreria.bambooloop.data.EditableMessage;
import com.renreria.bambooloop.data.Message;

import java.util.concurrent.Executor;

public final class ImageBitmapTask extends MessageTask {

    @Override
    protected final void executeOn(Executor executor, Message message) {
        executeOnExecutor(executor, new EditableMessage[]{(EditableMessage) message});
    }

    @Override
    protected final Object doInBackground(Object[] messages) {
        EditableMessage message = ((EditableMessage[]) messages)[0];
        Bitmap photoBitmap = message.getImageBitmap();
        // Nothing is decoded from the image URI here; the bitmap comes only from the message, and
        // both rect arguments are null.
        return painter.loadPhotoInRects(photoBitmap, null, null);
    }

}
