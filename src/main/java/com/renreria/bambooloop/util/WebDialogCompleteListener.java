package com.renreria.bambooloop.util;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

/**
 * Completion listener for the dialog shown by WebDialogRunnable. It logs any error, then tells
 * that runnable's consumer whether the dialog was not cancelled. Only a
 * FacebookOperationCanceledException yields false; success and every other error yield true.
 */
final class WebDialogCompleteListener implements WebDialog.OnCompleteListener
{
    private WebDialogRunnable outer;

    WebDialogCompleteListener(WebDialogRunnable webDialogRunnable)
    {
        outer = webDialogRunnable;
    }

    @Override
    public final void onComplete(Bundle values, FacebookException error)
    {
        if (error != null)
        {
            Log.e(FacebookHelper.TAG, error.getMessage(), error);
        }

        if (outer.callback != null)
        {
            outer.callback.call(!(error instanceof FacebookOperationCanceledException));
        }
    }
}
