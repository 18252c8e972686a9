/*
 * Declares a disposable source of message thumbnail bitmaps and a default background. Bitmaps can
 * be looked up by message, optionally with a size, and callbacks can be registered to hear about
 * finished thumbs.
 */
package com.renreria.bambooloop.views.adapter;

import android.graphics.Bitmap;

import com.renreria.bambooloop.callbacks.Disposable;
import com.renreria.bambooloop.data.Message;

public interface MessageThumbProvider extends Disposable {
    boolean contains(Message thumb);

    Bitmap getMessageThumb(Message message);

    Bitmap getMessageThumb(Message message, int messageWidth, float messageHeight);

    Bitmap getDefaultMessageBackground();

    void addThumbUpdateCallback(MessageThumbUpdateCallback callback);


    void removeThumbUpdateCallback(MessageThumbUpdateCallback callback);
}
