/*
 * Turns an incoming JSON message into a MessageAction. The JSON is first read through gson as a
 * LoopMessage. A LoopCard becomes a NEW action whose Message comes from the provider's card
 * mapper. A LoopFeedback becomes a FEEDBACK action on the message it refers to, found through the
 * ConversationLookup by sender and message reference. Any other result gives null.
 */
package com.renreria.bambooloop.data.gson.adapter;

import android.content.res.Resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.ContactConversation;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.data.gson.LoopFeedback;
import com.renreria.bambooloop.data.gson.LoopMessage;
import com.renreria.bambooloop.data.gson.mapper.MappersProvider;
import com.renreria.bambooloop.popup.ConversationLookup;

public class MessageActionAdapter extends LoopMapperAdapter<MessageAction> {

    private ConversationLookup conversationsManager;

    public MessageActionAdapter(MappersProvider mappersProvider, ConversationLookup conversationsManager) {
        super(mappersProvider);
        this.conversationsManager = conversationsManager;
    }

    @Override
    protected JsonElement serialize(MessageAction obj) {
        return null;
    }

    @Override
    protected MessageAction deserialize(JsonElement jsonElement) throws JsonParseException {
        // The adapter gson has for LoopMessage decides which subclass comes back; a null result
        // passes both checks and returns null.
        LoopMessage loopMessage = gson.fromJson(jsonElement, LoopMessage.class);
        if(loopMessage instanceof LoopCard) {
            return createNewMessageAction((LoopCard)loopMessage);
        } else if(loopMessage instanceof LoopFeedback) {
            return createFeedbackAction((LoopFeedback)loopMessage);
        }
        return null;
    }

    private MessageAction createFeedbackAction(LoopFeedback feedback) {
        Message message = getExistingMessage(feedback.messageReference, feedback.getSender());
        // When the referenced message cannot be found, a new Message marked FLAG_DELETED is
        // created instead. The FEEDBACK action therefore always carries a non-null message, which
        // receives the feedback id as its like blid.
        if(message == null) {
            message = new Message();
            message.addFlag(Message.FLAG_DELETED);
        }
        message.setLikeBlid(feedback.id);
        return new MessageAction(MessageAction.Type.FEEDBACK, message);
    }

    private Message getExistingMessage(String messageBlid, String senderBlid) {
        Contact contact;
        try {
            contact = conversationsManager.findContactByBlid(senderBlid);
        } catch(Resources.NotFoundException e) {
            return null;
        }

        ContactConversation conversation = conversationsManager.findContactConversation(contact);
        if(conversation != null) {
            return ConversationLookup.findMessageByBlid(conversation, messageBlid);
        }

        return null;
    }

    private MessageAction createNewMessageAction(LoopCard loopCard) {
        Message message = mappersProvider.get(LoopCard.class, Message.class).map(loopCard);
        return new MessageAction(MessageAction.Type.NEW, message);
    }
}
