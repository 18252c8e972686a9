/*
 * Handles dispatched messages for an export manager, inside the host's context. Only message 27 is
 * acted on: arg1 picks an export destination, and the selected conversation's current message is
 * exported there. A callback turns result codes 6 and 7 into alerts. The manager is held weakly,
 * so this handler does not keep it alive; once the manager is gone, messages are dropped.
 */
package com.renreria.bambooloop.export;

import android.os.Message;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.binding.Consumer;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.popup.DialogHandler;

import java.lang.ref.WeakReference;

final class ExportHandler extends LoopContextHandler {
    //
    //	data
    //
    private WeakReference<ExportManager> managerRef;

    //
    //	methods
    //
    @Override
    public final void handleMessageInContext(LoopHost host, Message message) {
        ExportManager manager = managerRef.get();
        if (manager == null) {
            // The exception is only built to print a stack trace; it is never thrown.
            new RuntimeException("Export manager reference is null!").printStackTrace();
            return;
        }
        switch (message.what) {
            // export the current message to the destination given in arg1
            case 27:
                // An unknown destination id gives null, and the message is then ignored.
                ExportOptions options = manager.getDestinationById(message.arg1);
                if (options != null) {
                    // The message exported is the one under the cursor of the selected
                    // conversation when the message is handled.
                    com.renreria.bambooloop.data.Message exportMsg = (com.renreria.bambooloop.data.Message) host.getDataModel()
                            .getSelectedConversation().getMessageCursor().getCurrent();
                    Consumer cb = new Consumer() {
                        @Override
                        public void call(Object argument) {
                            Integer exportResult = (Integer) argument;
                            Message result = null;
                            // 6: no connection, 7: image file error
                            if (exportResult.intValue() == 6) {
                                result = DialogHandler.createSimpleAlertMessage(R.string.dialog_ok_button, -1, R.string.notifications_error_no_connection, -1);
                            } else if (exportResult.intValue() == 7) {
                                result = DialogHandler.createSimpleAlertMessage(R.string.error_loading_image_file_ok, -1, R.string.error_loading_image_file_message, -1);
                            }
                            if (result != null) {
                                // Other result codes dispatch nothing; alerts go through the
                                // dispatcher of the manager's activity.
                                manager.activity.getDispatcher().dispatchMessage(result);
                            }
                        }
                    };
                    manager.exportMessage(exportMsg, options, cb);
                }
                break;
        }
    }

    //
    //	constructor
    //
    public ExportHandler(ExportManager manager) {
        // The base handler gets the manager's activity as its host.
        super(manager.activity);
        this.managerRef = new WeakReference<ExportManager>(manager);
    }


}
