/*
 * Performs a prepared photo upload as a blocking call, so uploadPhoto hands it to the helper's
 * background executor.
 */
package com.renreria.bambooloop.util;

import com.facebook.Request;

final class FileUploadRunnable implements Runnable
{
    private Request request;

    FileUploadRunnable(FacebookHelper facebookHelper, Request request)
    {
       this.request = request;
    }

    @Override
    public final void run()
    {
        request.executeAndWait();
    }
}
