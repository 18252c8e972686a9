/*
 * Passes the decoded thumbnail of one message on, in a fixed order: first to the bitmap callback,
 * then to the image-loaded notification when a bitmap exists, and last to the completion callback
 * with true when a bitmap was decoded and false when it was not. call is meant to run at most
 * once, because it clears every reference afterwards.
 */
package com.renreria.bambooloop.creation;

import android.graphics.Bitmap;

import com.renreria.bambooloop.binding.BiConsumer;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.dispatch.MessageFlagObservable;

final class ContentFetchCallback implements Consumer {
    private BiConsumer<Message, Boolean> completionCallback;
    private BiConsumer<Message,Bitmap> bitmapCallback;
    private MessageFlagObservable imageLoader;
    private Message message;

    @Override
    public final void call(Object result) {
        // The result is either a Bitmap or null; null counts as a failed load.
        Bitmap decodedBitmap = (Bitmap) result;
        this.bitmapCallback.call(this.message, decodedBitmap);
        if (decodedBitmap != null) {
            MessageFlagObservable.notifyImageLoaded();
        }
        this.completionCallback.call(this.message, Boolean.valueOf(decodedBitmap != null));
        // Dropping the references keeps the message and callbacks from staying reachable through
        // whoever still holds this object.
        this.completionCallback = null;
        this.imageLoader = null;
        this.message = null;
        this.bitmapCallback = null;
    }

    public ContentFetchCallback(Message message, BiConsumer<Message, Boolean> completionCallback, MessageFlagObservable imageLoader, BiConsumer<Message, Bitmap> bitmapCallback) {
        this.message = message;
        this.imageLoader = imageLoader;
        this.completionCallback = completionCallback;
        this.bitmapCallback = bitmapCallback;
    }
}
