/*
 * Builds a local Message from a LoopCard received from the server, the reverse of
 * LoopMessageMapper. The card's sender BLID is resolved to a MessageTarget through
 * ConversationLookup, and an unknown sender is first requested through the LoopDispatcher before a
 * second lookup. Images already held in the DataStore are reused, so a card for a known image
 * points at the existing MessageImage instead of a new one.
 */
package com.renreria.bambooloop.data.gson.mapper;

import android.content.res.Resources;

import com.renreria.bambooloop.creation.BlidMessageFactory;
import com.renreria.bambooloop.data.Location;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.MessageTarget;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.dispatch.LoopDispatcher;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.popup.ConversationLookup;

import java.util.Date;

/**
 * A mapper that is responsible for mapping a {@link com.renreria.bambooloop.data.gson.LoopCard} into
 * a {@link com.renreria.bambooloop.data.Message}, with a proper
 * {@link com.renreria.bambooloop.data.MessageTarget}.
 */
public class RemoteMessageMapper implements Mapper<LoopCard, Message> {

    private ConversationLookup conversationsManager;
    /**
     * Used only to dispatch a BLID message when the sender is not yet known.
     */
    private LoopDispatcher loopDispatcher;
    private DataStore loopDataPersistance;

    /**
     * Creates a mapper.
     * @param conversationsManager the conversations manager that will be used for querying contacts
     */
    public RemoteMessageMapper(ConversationLookup conversationsManager, LoopDispatcher loopDispatcher, DataStore loopDataPersistance) {
        this.conversationsManager = conversationsManager;
        this.loopDispatcher = loopDispatcher;
        this.loopDataPersistance = loopDataPersistance;
    }

    /**
     * Maps the BLOS card into a message.
     *
     * @param card The card to map.
     * @return a {@link Message}.
     */
    @Override
    public Message map(LoopCard card) {
        // The card carries seconds, so a value of 12 becomes 12000 ms; zero or a negative value
        // falls back to the current time.
        Date timestamp = card.clientTimeCreated > 0 ? new Date(card.clientTimeCreated * 1000) : new Date();
        Message message = new Message(card.id, timestamp);

        message.setTarget(getMessageTargetByBlid(card.getSender()));
        // Stroke index and vector path are only copied when the card has handwriting.
        if(card.handwriting != null){
            message.setHandWritingBlobName(card.handwriting);
            message.setLastHandwritingStrokeIndx(card.handwritingStartIndex);
            message.setVectorWritingPath(card.handwritingUrl);
        }

        // Status flags are set only for a message not yet downloaded; a downloaded one keeps its
        // own.
        if(!message.isDownloaded()){
            Message.setStatusFlags(message, true, false, true);
        }

        if(card.style != null) {
            message.setStyleId(card.style);
        }

        if(card.image != null){
            // The store is keyed by the name without its jpg extension, while a newly built image
            // keeps the full card name as its blob name.
            String imageBlobName = FileUriResolver.stripJpgExtension(card.image);
            MessageImage image = loopDataPersistance.findImage(imageBlobName);
            if(image == null){
                image = new MessageImage(imageBlobName);
                image.setBlobName(card.image);
                image.setImagePath(card.imageUrl);
            }
            message.setImage(image);
        }

        message.setFTE(card.isFTE());

        // Coordinates take priority; the parsed location string is used only when the card has no
        // coordinates.
        Location loc = card.getLocationFromString();
        if(card.hasLocationCoordinates()){
            message.setLocationCoordinates(card.getLocationLatitude(), card.getLocationLongitude());
        }else if(loc != null){
            message.setLocation(loc);
        }
        return message;
    }

    /**
     * A Resources.NotFoundException on the first lookup triggers a dispatch of a BLID message for
     * the sender and one retry; if the retry also throws, the exception reaches the caller of map.
     */
    private MessageTarget getMessageTargetByBlid(String blid) {
        MessageTarget target;
        try {
            target = conversationsManager.findTargetByBlid(blid);
        } catch (Resources.NotFoundException nfe) {
            loopDispatcher.dispatchMessage(BlidMessageFactory.create(blid));
            target = this.conversationsManager.findTargetByBlid(blid);
        }
        return target;
    }
}
