/*
 * Acts on the answer to the delete-account dialog, which arrives as more_view_delete_account with
 * the pressed button in arg1. Only the positive button does anything. With a network it dispatches
 * finish message 101 and then a REST delete request whose result goes to
 * DeleteAccountActionCallback. Without a network it shows a no-connection dialog instead.
 */
package com.renreria.bambooloop.choosefriend;

import android.content.DialogInterface;
import android.os.Message;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.actioncallbacks.DeleteAccountActionCallback;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.rest.ConnectivityMonitor;
import com.renreria.bambooloop.rest.RestRequestManager;
import com.renreria.bambooloop.util.FlingScroller;

final class DeleteAccountHandler extends LoopContextHandler {

    public DeleteAccountHandler(LoopHost context) {
        super(context, true);
    }

    @Override
    public final void handleMessageInContext(LoopHost context, Message message) {
        switch (message.what) {
            case R.id.more_view_delete_account:
                // Negative or neutral answers fall through to the break, so cancelling leaves the
                // account untouched.
                if (message.arg1 == DialogInterface.BUTTON_POSITIVE) {
                    if (ConnectivityMonitor.isNetworkAvailable(context.asContext())) {
                        Message loadingScreen = TransitionController.createFinishMessage(context.asContext(), 101);
                        context.getDispatcher().dispatchMessage(loadingScreen);
                        DeleteAccountActionCallback deleteAccountCallback = new DeleteAccountActionCallback(context);
                        // send request to server
                        Message deleteAccountMessage = RestRequestManager.createRequestMessage(R.id.rest_delete_account_action, null, deleteAccountCallback);
                        context.getDispatcher().dispatchMessage(deleteAccountMessage);
                    } else {
                        FlingScroller.createMessageDialog(getLoopContext().asContext(),
                                getLoopContext().asContext().getString(R.string.notifications_error_no_connection)).show();
                    }
                }
                break;
        }
    }
}
