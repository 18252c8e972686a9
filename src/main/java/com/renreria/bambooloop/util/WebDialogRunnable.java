package com.renreria.bambooloop.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.renreria.bambooloop.binding.Consumer;

/**
 * Builds and shows a Facebook web dialog for the active session, using the string held in appId
 * and the prepared parameters; sendAppRequest passes "apprequests". The result goes through
 * WebDialogCompleteListener to the stored consumer. Showing a dialog needs the UI thread, which is
 * why sendAppRequest wraps this in a PostRunnable.
 */
final class WebDialogRunnable implements Runnable
{
    private Context context;
    private String appId;
    private Bundle bundle;

    /**
     * Package-visible so WebDialogCompleteListener can report the result to it; it may be null, in
     * which case nothing is reported.
     */
    final Consumer callback;

    WebDialogRunnable(Context context1, String id, Bundle params, Consumer consumer)
    {
        context = context1;
        appId = id;
        bundle = params;
        callback = consumer;
    }

    @Override
    public final void run()
    {
        WebDialog.OnCompleteListener listener = new WebDialogCompleteListener(this);
        new WebDialog.Builder(context, Session.getActiveSession(), appId, bundle).setOnCompleteListener(listener).build().show();
    }
}
