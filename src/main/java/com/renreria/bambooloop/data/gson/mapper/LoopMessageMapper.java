/*
 * Turns a local Message into the LoopCard sent to the server. The card id, handwriting, style,
 * image blob, location and creation time are copied for every message. Sender and receiver are
 * filled in only for outgoing messages, using the ConversationLookup given at construction to find
 * the user's own contact and the receiving contact. The receiver is addressed by BLID when one is
 * known and by linking info otherwise, and mapping throws a RuntimeException when neither exists.
 */
package com.renreria.bambooloop.data.gson.mapper;

import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.data.gson.LoopMessage.MessageDeliveryState;
import com.renreria.bambooloop.data.gson.LoopMessage.UserReferenceType;
import com.renreria.bambooloop.popup.ConversationLookup;

/**
 * A simple class responsible for mapping a {@link com.renreria.bambooloop.data.Message} into a
 * {@link com.renreria.bambooloop.data.gson.LoopCard}.
 * <p>
 * Sender and receiver are only mapped if the message is outgoing.
 */
public class LoopMessageMapper implements Mapper<Message, LoopCard> {

    /**
     * Source of the user's own contact and of receiving contacts by database id; it is queried on
     * each outgoing map call.
     */
    private ConversationLookup conversationsManager;

    /**
     * Creates a mapper.
     * @param conversationsManager the conversations manager that will be used for querying contacts
     */
    public LoopMessageMapper(ConversationLookup conversationsManager) {
        this.conversationsManager = conversationsManager;
    }

    /**
     * Maps the message into a BLOS message/card.
     * @param message   The message to map.
     * @return  a {@link LoopCard}.
     */
    @Override
    public LoopCard map(Message message) {
        LoopCard loopCard = new LoopCard();
        loopCard.id = message.getBLID().toString();
        if(!message.isIncoming()){
            // The user's own contact is the sender of every outgoing card, and also its receiver
            // when the message is addressed to the user's own stack.
            Contact myStack = conversationsManager.findMyStack();
            loopCard.setSender(myStack.getBLID());
            if(message.getContact().isMyStack()){
                loopCard.setToType(UserReferenceType.BLID);
                loopCard.setReceiver(myStack.getBLID());
            }else{
                Contact messageReceiver = getMessageReceiver(message);
                // A BLID takes priority; linking info is only sent for a contact without one, and
                // the to-type tells which kind of value the receiver field holds.
                if(messageReceiver.getBLID() != null) {
                    loopCard.setToType(UserReferenceType.BLID);
                    loopCard.setReceiver(messageReceiver.getBLID());
                }else if(messageReceiver.getLinkingInfo() != null){
                    loopCard.setToType(UserReferenceType.ContactInformation);
                    loopCard.setReceiver(messageReceiver.getLinkingInfo());
                }else{
                    throw new RuntimeException("Not enough contact info !!!");
                }
            }
        }
        loopCard.handwriting = message.getHandWritingBlobName();
        loopCard.style = message.getStyleId();
        loopCard.deliveryState = mapSendingState(message);
        loopCard.handwritingStartIndex = message.getLastHandwritingStrokeIndx();
        // Only an image that has a local URI is attached, and the card gets its blob name rather
        // than the URI.
        if(message.getImage() != null && message.getImage().getImageUri() != null){
            setMessageImage(loopCard, message.getImage());
        }
        loopCard.setLocation(message.getLocation());
        loopCard.setLocationCoordinates(message.getLocationLatitude(), message.getLocationLongitude());

        // Milliseconds become whole seconds, e.g. 12345 ms gives 12; with no creation time the
        // field keeps its default.
        if(message.getTimeCreated() != null){
            loopCard.clientTimeCreated = message.getTimeCreated().getTime() / 1000;
        }

        return loopCard;
    }

    private void setMessageImage(LoopCard loopCard, MessageImage image){
        loopCard.image = image.getBlobName();
    }

    /**
     * A message still waiting to be sent is reported as NotDelivered, any other as Delivered.
     */
    private MessageDeliveryState mapSendingState(Message message){
        return Message.isSendingPending(message) ? MessageDeliveryState.NotDelivered : MessageDeliveryState.Delivered;
    }

    /**
     * Looks up the receiving contact by its database id and casts the result to Contact; a
     * negative target id is rejected before the lookup.
     */
    private Contact getMessageReceiver(Message message){
        if(message.getTarget_id() < 0){
            throw new RuntimeException("Real contacts have ids greater than 0");
        }
        return (Contact) conversationsManager.findContactByDbId(message.getTarget_id());
    }
}
