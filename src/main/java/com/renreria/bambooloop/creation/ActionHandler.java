/*
 * Applies queued user actions and received notifications to messages on the dispatch thread,
 * choosing the case by the Android Message's arg1. A smile flags its data message and queues it
 * for sending, and a card is queued as it is. A notification resolves to a MessageAction, which
 * handleEnabledAction turns into flag changes, a stored update and an entry in the sending queue.
 * The data store is held weakly, so each message first checks that it still exists. Adding to the
 * model's sending-pending list is what starts the server calls, through the listener
 * MessageManager attaches to that list.
 */
package com.renreria.bambooloop.creation;

import android.os.Message;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.data.AbstractConversation;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.LoopModelModifier;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.data.gson.LocationCoordinates;
import com.renreria.bambooloop.dispatch.LoopContextHandler;
import com.renreria.bambooloop.popup.LocationResolver;
import com.renreria.bambooloop.imageloading.DataStore;

import java.lang.ref.WeakReference;

final class ActionHandler extends LoopContextHandler {
    /**
     * Weak, so this handler does not keep the data store alive; once it is collected, incoming
     * messages are dropped.
     */
    private WeakReference<DataStore> persistenceRef;

    public ActionHandler(LoopHost host, DataStore persistence) {
        super(host);
        this.persistenceRef = new WeakReference<DataStore>(persistence);
    }

    @Override
    public final void handleMessageInContext(LoopHost host, Message msg) {
        final LoopDataModel model = host.getDataModel();
        final DataStore persistence = this.persistenceRef.get();
        // Without a store nothing can be persisted, so the model is left untouched; a stack trace
        // is printed as a diagnostic and the message is ignored.
        if (persistence == null) {
            new RuntimeException("Persistence manager is null").printStackTrace();
            return;
        }
        // arg1 selects the case and msg.obj carries its payload, a data message or a
        // MessageAction; any other arg1 value falls through and does nothing.
        switch (msg.arg1) {
            case R.id.send_a_smile:
                final com.renreria.bambooloop.data.Message dataMessage = (com.renreria.bambooloop.data.Message) msg.obj;
                // A smile is sent only once per message. FLAG_SMILED_AT is set and announced together with
                // the smile pending flag, before the message is queued.
                if (!dataMessage.isSmiledAt()) {
                    dataMessage.addFlag(com.renreria.bambooloop.data.Message.FLAG_SMILED_AT);
                    dataMessage.addFlag(com.renreria.bambooloop.data.Message.FLAG_SENDING_SMILE_PENDING);
                    host.getMessageFlagObservable().notifyFlagChanged(dataMessage, com.renreria.bambooloop.data.Message.FLAG_SMILED_AT);
                    host.getDataModel().getSendingPendingMessages().add(dataMessage);
                }
                break;
            case R.id.send_a_card:
                // No flag is set here, so the caller must already have raised a pending flag; the
                // sending-pending listener throws for a message without one.
                model.getSendingPendingMessages().add((com.renreria.bambooloop.data.Message) msg.obj);
                break;
            case R.id.handle_notification:
                MessageAction receivedMessage = null;
                if (msg.obj instanceof MessageAction) {
                    receivedMessage = (MessageAction) msg.obj;
                }
                // A notification without a MessageAction payload falls back to the model's current
                // pending action, so a null payload handles whichever action is current.
                if (receivedMessage == null && model.getCurrentPendingAction() != null)
                    receivedMessage = model.getCurrentPendingAction();
                // Clearing the current action before handling it lets the next pending action
                // become current; when both values are null this just sets null again.
                if (receivedMessage == model.getCurrentPendingAction()) {
                    model.setCurrentPendingAction(null);
                }
                if (receivedMessage != null)
                    handleEnabledAction(host, persistence, receivedMessage);
                break;
        }
    }

    /**
     * Only enabled actions are completed; a disabled NEW action stays in the pending list
     * untouched. MessageManager also calls this directly to finish FEEDBACK actions of a message
     * that is being deleted.
     */
    final void handleEnabledAction(LoopHost host, DataStore persistence, MessageAction action) {
        if (action.isEnabled()) {
            switch (action.getType()) {
                case NEW:
                    com.renreria.bambooloop.data.Message m = action.getMessage();
                    // The message moves from receiving to needing a received report, which the
                    // sending queue later sends to the server.
                    m.removeFlag(com.renreria.bambooloop.data.Message.FLAG_RECEIVING_PENDING);
                    m.addFlag(com.renreria.bambooloop.data.Message.FLAG_RECEIVED_REPORT_PENDING);
                    // Coordinates without a resolved place are geocoded in line here, so the
                    // stored message already carries the place.
                    if (m.getLocation() == null && m.areLocationCoordinatesSet()) {
                        m.setLocation(LocationResolver.geocodeLocation(new LocationCoordinates(m.getLocationLatitude().doubleValue(), m.getLocationLongitude().doubleValue()), host.asContext()));
                    }
                    persistence.updateMessage(m);
                    final LoopDataModel model = host.getDataModel();
                    if (model.getCurrentPendingAction() != null && model.getCurrentPendingAction().equals(action)) {
                        model.setCurrentPendingAction(null);
                    }
                    // Removing the action fires MessageManager's removal listener, which disposes
                    // it and promotes the next pending action.
                    model.getPendingActions().remove(action);
                    // Queuing fires the sending-pending listener, which persists the message again
                    // and starts the received-report call if nothing is in flight.
                    model.getSendingPendingMessages().add(m);
                    AbstractConversation conversation = host.getConversationLookup().findConversationForMessage(m);
                    conversation.addMessage(m);
                    // The conversation is moved to the end of the model's list and the list is
                    // marked for re-sorting.
                    AbstractConversation.setOrderedLast(conversation, model.getConversations());
                    LoopModelModifier.markConversationsSortDirty(model);
                    break;
                case FEEDBACK:
                    m = action.getMessage();
                    // The received smile becomes a pending smile report; FLAG_SMILED_AT is set and
                    // announced through the flag observable.
                    m.addFlag(com.renreria.bambooloop.data.Message.FLAG_RECEIVED_SMILE_REPORT_PENDING);
                    m.removeFlag(com.renreria.bambooloop.data.Message.FLAG_RECEIVED_SMILE_PENDING);
                    m.addFlag(com.renreria.bambooloop.data.Message.FLAG_SMILED_AT);
                    host.getMessageFlagObservable().notifyFlagChanged(m, com.renreria.bambooloop.data.Message.FLAG_SMILED_AT);
                    persistence.updateMessage(m);
                    final LoopDataModel deleteModel = host.getDataModel();
                    if (deleteModel.getCurrentPendingAction() != null && deleteModel.getCurrentPendingAction().equals(action)) {
                        deleteModel.setCurrentPendingAction(null);
                    }
                    // Same cleanup and queuing as for NEW, but the conversation list is not
                    // touched.
                    deleteModel.getPendingActions().remove(action);
                    deleteModel.getSendingPendingMessages().add(m);
                    break;
            }
        }
    }
}
