/*
 * Handles the result of one REST call made for one pending flag of one message. On success it
 * clears that flag, deletes or updates the stored message, removes the message from the sending
 * queue once no pending flag remains, and lets MessageManager send the next item. When a failure
 * comes as an ApiException reporting 3 retries, it requests a contact sync; a sync with graph
 * entries repeats the same call through this same callback, and an empty one marks the message
 * broken and drops it from the queue. The manager is held weakly, and the message reference is
 * cleared when handling ends.
 */
package com.renreria.bambooloop.creation;

import android.util.Log;

import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.gson.SyncContactsResponse;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.rest.ApiException;
import com.renreria.bambooloop.rest.RestRequestManager;
import com.renreria.bambooloop.network.rest.ResultListener;

import java.lang.ref.WeakReference;

    final class ServerCallback implements ResultListener {
        /**
         * Weak, so a pending request does not keep the manager alive; once it is collected the
         * result is only logged.
         */
        private WeakReference<MessageManager> managerRef;
        /**
         * Check for this to determm if the message is still relevant
         */
        Message message;
        /**
         * The single pending flag this call reports; on success only this flag is cleared.
         */
        private int flag;

        public ServerCallback(MessageManager messageManager, Message message, int messageFlag) {
            this.managerRef = new WeakReference<MessageManager>(messageManager);
            this.message = message;
            this.flag = messageFlag;
        }

        @Override
        public final void onResult(Object caller, boolean success) {
            MessageManager manager = this.managerRef.get();
            if (manager == null) {
                Log.w("APPLIFECYCLE", "MessageToldServerCallback: manager is null!!!");
                return;
            }

            // Reset for every result. A plain failure leaves the message queued with its flag, so
            // it is sent again the next time processSendingQueue runs.
            manager.sending = false;

            if (success) {
                message.removeFlag(this.flag);

                // A confirmed deletion deletes the message's rows and its files, while other flags
                // just update the stored message.
                if (this.flag == Message.FLAG_DELETION_PENDING) {
                    manager.persistence.deleteMessage(message);
                    manager.app.getMessageTaskRunner().deleteMessageFiles(this.message, manager.persistence);
                } else {
                    manager.persistence.updateMessage(message);
                }

                if (!MessageManager.hasPendingFlag(message)) {
                    // Every copy is removed, since distributePendingMessages can queue the same
                    // message once per flag.
                    while (manager.getModel().getSendingPendingMessages().contains(message))
                        manager.getModel().getSendingPendingMessages().remove(message);
                }
                manager.processSendingQueue();


            } else if (caller instanceof ApiException) {
                ApiException apiException = (ApiException) caller;
                // Only the third retry leads to a contact sync; other failures end without a new
                // request.
                if (apiException.getRetries() == 3) {
                    final int actionId = apiException.getActionId();
                    final Object payload = apiException.getPayload();
                    final LoopDispatcher dispatcher = manager.app.getDispatcher();
                    dispatcher.dispatchMessage(
                            BlidMessageFactory.createSyncContactsMessage(new ResultListener() {
                                @Override
                                public void onResult(Object caller, boolean success) {
                                    if (success) {
                                        if (!(caller instanceof SyncContactsResponse)) {
                                            return;
                                        }
                                        SyncContactsResponse contacts = (SyncContactsResponse) caller;
                                        if (!contacts.getGraphEntries().isEmpty()) {
                                            dispatcher.dispatchMessage(
                                                    RestRequestManager.createRequestMessage(actionId, payload, ServerCallback.this));
                                            return;
                                        }
                                        Log.w("rest", "Got MOVED_PERMANENTLY, but sync returned nothing...");
                                        // An empty sync marks the message broken and takes it out
                                        // of the queue so the next message can be sent.
                                        manager.sending = false;
                                        manager.markCommunicationBroken(message);
                                        while (manager.getModel().getSendingPendingMessages().contains(message))
                                            manager.getModel().getSendingPendingMessages().remove(message);
                                        manager.processSendingQueue();
                                    }
                                    // Reached after a failed sync or after the empty-sync
                                    // handling; the message is no longer needed.
                                    message = null;
                                }
                            })
                    );
                    return;
                }
            }
            message = null;
        }


    }
