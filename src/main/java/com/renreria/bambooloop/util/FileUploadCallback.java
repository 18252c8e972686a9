/*
 * Turns the completion of a file upload into the codes uploadPhoto documents: 0 with no error, 2
 * for any error. Code 1 for a missing file comes from uploadPhoto itself.
 */
package com.renreria.bambooloop.util;

import com.facebook.Request;
import com.facebook.Response;
import com.renreria.bambooloop.binding.Consumer;

final class FileUploadCallback implements Request.Callback
{
    private Consumer consumer;
    FileUploadCallback(FacebookHelper facebookHelper, Consumer callback)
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
