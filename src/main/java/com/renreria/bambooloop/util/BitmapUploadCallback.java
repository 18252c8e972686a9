/*
 * Turns the completion of a bitmap upload into the codes uploadBitmap documents: 0 when the
 * response carries no error, 2 for any error.
 */
package com.renreria.bambooloop.util;

import com.facebook.Request;
import com.facebook.Response;
import com.renreria.bambooloop.binding.Consumer;

final class BitmapUploadCallback implements Request.Callback
{
    private Consumer consumer;
    BitmapUploadCallback(FacebookHelper facebookHelper, Consumer callback)
    {
        consumer = callback;
    }

    @Override
    public final void onCompleted(Response response)
    {
        if (response.getError() == null)
            consumer.call(0);
        else
            consumer.call(2);
    }
}
