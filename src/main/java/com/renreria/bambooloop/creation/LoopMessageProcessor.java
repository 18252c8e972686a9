/*
 * Turns a batch of remotely loaded messages into message actions and appends them to the data
 * model's pending actions, holding the host only through a weak reference. process maps each card
 * to a NEW action and each feedback entry to a FEEDBACK action on the message it refers to, skips
 * new messages the viewport store already holds, geocodes coordinate-only locations and makes
 * messages with the same image BLID share one image object. It then hands the list to
 * queueActions, which drops actions already pending or already reported and adds the rest in their
 * original order. checkSyncNeeded is independent: it only compares senders with the model's
 * message targets.
 */
package com.renreria.bambooloop.creation;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.renreria.bambooloop.LoopHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.ContactConversation;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.gson.LocationCoordinates;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.data.gson.LoopFeedback;
import com.renreria.bambooloop.data.gson.LoopMessage;
import com.renreria.bambooloop.data.gson.mapper.RemoteMessageMapper;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.popup.ConversationLookup;
import com.renreria.bambooloop.popup.LocationResolver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives messages loaded from a remote source and adds them to the data model as pending actions.
 */
public final class LoopMessageProcessor {
    /**
     * Creates a context reference.
     */
    public LoopMessageProcessor(LoopHost context) {
        // Only a weak reference is kept, so the processor does not keep the host alive; every
        // public method re-reads it and does nothing useful once it is cleared or the host reports
        // busy.
        contextRef = new WeakReference<LoopHost>(context);
    }

    /**
     * Receives and processes a list of messages that have been loaded from a remote source.
     * Each card or feedback becomes a message action that is added to the pending actions.
     *
     * @param loopMessages The list of messages
     */
    public final void process(List<LoopMessage> loopMessages) {
        LoopHost context = contextRef.get();
        LoopDataModel dataModel = null;
        // When the host is gone or busy the whole batch is dropped: nothing is mapped or queued,
        // only a log line is written.
        if ((context == null) || (context.isBusy())) {
            Log.e("LoopMessageProcessor APPLIFECYCLE", "process messages - ctx is null!!!");
        } else {
            List<MessageAction> messageActions = new ArrayList<MessageAction>();
            // Keyed by image BLID and local to this call, so images are shared only between
            // messages of the same batch.
            HashMap<String, MessageImage> imageCache = new HashMap<String, MessageImage>();

            ConversationLookup themeProvider = context.getConversationLookup();

            DataStore viewportController = context.getViewportController();
            // One mapper serves the whole batch; it is given the lookup, the dispatcher and the
            // viewport store taken from the host.
            RemoteMessageMapper messageMapper = new RemoteMessageMapper(themeProvider, context.getDispatcher(), viewportController);
            Context applicationContext = context.asContext();
            // Entries that are neither a LoopCard nor a LoopFeedback fall through to the continue
            // and produce no action.
            for (LoopMessage loopMessage : loopMessages) {
                MessageAction messageAction;
                if (loopMessage instanceof LoopCard) {
                    LoopCard card = (LoopCard) loopMessage;

                    messageAction = new MessageAction(MessageAction.Type.NEW, messageMapper.map(card));
                } else if (loopMessage instanceof LoopFeedback) {
                    LoopFeedback feedback = (LoopFeedback) loopMessage;

                    // Finds the referenced message in the sender's conversation; the result is
                    // null when the sender lookup throws, the sender has no conversation, or the
                    // conversation holds no message with that BLID.
                    Message feedbackRecipient = findFeedbackMessage(themeProvider, feedback.messageReference, feedback.getSender());

                    // A missing recipient is replaced by an empty message flagged deleted, so the
                    // feedback id still travels on; queueActions later diverts such actions to the
                    // sending-pending list instead of the pending actions.
                    if (feedbackRecipient == null) {
                        feedbackRecipient = new Message();
                        feedbackRecipient.addFlag(Message.FLAG_DELETED);
                    }

                    // The feedback id is stored on the recipient message, whether real or
                    // placeholder.
                    feedbackRecipient.setLikeBlid(feedback.id);
                    messageAction = new MessageAction(MessageAction.Type.FEEDBACK, feedbackRecipient);
                } else {
                    continue;
                }

                // New messages the store already holds (same BLID) are left out of this batch.
                if ((messageAction.getType() == MessageAction.Type.NEW) &&
                        (viewportController.containsMessage(messageAction.getMessage()))) {
                    continue;
                }
                // Resolve the location when only the coordinates are set
                if ((messageAction.getType() == MessageAction.Type.NEW) &&
                        (messageAction.getMessage() != null)
                        && messageAction.getMessage().areLocationCoordinatesSet()
                        && (messageAction.getMessage().getLocation() == null)) {

                    // Built from the message's own latitude and longitude; the geocoded result is
                    // stored on the message before the action is added, so queued NEW actions
                    // already carry it.
                    LocationCoordinates coordinates = new LocationCoordinates(messageAction.getMessage().getLocationLatitude(), messageAction.getMessage().getLocationLongitude());

                    messageAction.getMessage().setLocation(LocationResolver.geocodeLocation(coordinates, applicationContext));
                }

                MessageImage image = messageAction.getMessage().getImage();
                String imageBLID;
                if (image != null) {
                    imageBLID = image.getBLID();
                    // The first image seen for a BLID wins: with two cards whose images both have
                    // BLID "a", the second card's message is given the first card's MessageImage
                    // object.
                    MessageImage existingImage = imageCache.get(imageBLID);
                    if (existingImage != null) {
                        messageAction.getMessage().setImage(existingImage);
                    } else {
                        imageCache.put(imageBLID, image);
                    }
                }
                messageActions.add(messageAction);
            }

            // The model is fetched only after the whole list is built, and queueActions receives
            // the actions in input order.
            dataModel = context.getDataModel();
            queueActions(dataModel, messageActions);
        }
    }

    /**
     * Checks if it is necessary to synchronize the messages, that is whether any message
     * comes from a sender that is not among the message targets.
     *
     * @param loopMessages The list of messages
     */
    public final boolean checkSyncNeeded(List<LoopMessage> loopMessages) {
        // Returns false when the host is gone or busy, as well as when no sync is needed.
        LoopHost context = contextRef.get();
        if ((context == null) || (context.isBusy())) {
            Log.e("LoopMessageProcessor APPLIFECYCLE", "checkSyncNeeded messages - ctx is null!!!");
            return false;
        } else {
            // Returns true as soon as one sender matches no target BLID; an empty list gives
            // false. Example: senders [A, B] with targets [A] gives true because of B; with no
            // targets any non-empty list gives true.
            LoopDataModel dataModel = context.getDataModel();
            List<Contact> messageTargets = dataModel.getMessageTargets();

            // a sync is needed as soon as one sender is not among the message targets
            for (LoopMessage loopMessage : loopMessages) {
                boolean messageFollowed = false;
                for (Contact contact : messageTargets) {
                    if (loopMessage.getSender().equals(contact.getBLID())) {
                        messageFollowed = true;
                        break;
                    }
                }
                if (!messageFollowed) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Each action is kept only if it is not already in the pending actions and has no pending
     * report; an empty list leaves the model untouched.
     */
    private void queueActions(LoopDataModel dataModel, List<MessageAction> messageActions) {
        if (messageActions.size() != 0) {
            boolean bCheckFeedbackAgainstMessage;
            ObservableList<MessageAction> pendingActions = dataModel.getPendingActions();

            List<MessageAction> batch = new ArrayList<MessageAction>();

            // filter from the end, then add the remaining actions in their original order
            int i = messageActions.size() - 1;
            while (i >= 0) {
                MessageAction messageAction = messageActions.get(i);
                if (messageAction != null) {
                    // Uses the list's contains, so an action equal to one already pending is
                    // skipped for either type.
                    bCheckFeedbackAgainstMessage = pendingActions.contains(messageAction);
                    boolean bCheckFeedbackAgainstPendingReport = hasPendingReport(dataModel, messageAction);
                    if (!bCheckFeedbackAgainstMessage && !bCheckFeedbackAgainstPendingReport) {
                        if ((messageAction.getType() == MessageAction.Type.FEEDBACK) && (messageAction.getMessage().getFlagValue(Message.FLAG_DELETED))) {
                            // The flag is set before the message joins the sending-pending list,
                            // so hasPendingReport can recognise an equal message for a later
                            // FEEDBACK action and skip it.
                            messageAction.getMessage().addFlag(Message.FLAG_RECEIVED_SMILE_REPORT_PENDING);
                            dataModel.getSendingPendingMessages().add(messageAction.getMessage());
                        } else {
                            batch.add(messageAction);
                        }
                    }
                }

                i--;
            }

            // The batch was filled last-first, so walking it backwards restores input order:
            // actions [a, b, c] give batch [c, b, a] and are added as a, b, c.
            for (i = batch.size() - 1; i >= 0; i--) {
                pendingActions.add(batch.get(i));
            }

            batch.clear();
        }
    }

    /**
     * Scans every sending-pending message equal to the action's message and reads the flag that
     * matches the type: report pending for NEW, smile report pending for FEEDBACK; the loop does
     * not stop, so the last equal message decides the result.
     */
    private static boolean hasPendingReport(LoopDataModel dataModel, MessageAction action) {
        boolean result = false;

        List<Message> messages = dataModel.getSendingPendingMessages();
        Message m1 = action.getMessage();
        for (Message m2 : messages) {
            if (m2.equals(m1)) {
                switch (action.getType()) {
                    case NEW:
                        result = m2.getFlagValue(Message.FLAG_RECEIVED_REPORT_PENDING);
                        break;

                    case FEEDBACK:
                        result = m2.getFlagValue(Message.FLAG_RECEIVED_SMILE_REPORT_PENDING);
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when findContactByBlid throws Resources.NotFoundException or the sender has no
     * conversation; otherwise returns whatever the BLID search in that conversation finds.
     */
    private static Message findFeedbackMessage(ConversationLookup themeProvider, String blid, String senderBLID) {
        Message result = null;
        Contact messageSender;
        try {
            messageSender = themeProvider.findContactByBlid(senderBLID);
        } catch (Resources.NotFoundException ignored) {
            return result;
        }
        ContactConversation conversation = themeProvider.findContactConversation(messageSender);
        if (conversation != null) {
            result = ConversationLookup.findMessageByBlid(conversation, blid);
        }
        return result;
    }

    /**
     * Set once in the constructor and never reassigned.
     */
    private WeakReference<LoopHost> contextRef;
}
