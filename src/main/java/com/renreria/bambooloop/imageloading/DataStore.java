/*
 * Persistence contract used by the image-loading code. It covers building the fixed conversation
 * slots, storing conversation order and per-key message order, and saving contacts, locations,
 * store data and event indexes. It also inserts, updates and deletes messages, checks messages for
 * duplicate handwriting or image content, and looks up messages and images by string key. The
 * three duplicate and containment checks answer with booleans before an insert. saveLocation
 * returns a Location, where the other save methods return nothing.
 */
package com.renreria.bambooloop.imageloading;

import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.FlurryEventIndex;
import com.renreria.bambooloop.data.Location;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.SimpleConversationTarget;
import com.renreria.bambooloop.data.StoreData;

import java.util.List;

/**
 * Storage contract for conversations, contacts, messages and images. Only insertNewContact and
 * insertNewMessage report an outcome; the other save, update and delete methods return nothing.
 */
public interface DataStore {
    List<SimpleConversationTarget> createFixedSlots();

    void saveConversationOrder(List<Conversation> convList);

    void saveContact(Contact contact);

    boolean insertNewContact(Contact contact);

    void saveMessageOrder(String str, List<Message> list);

    void deleteMessage(Message message);

    void updateMessage(Message message);

    boolean clearAllTables();

    boolean hasDuplicateHandwriting(Message message);

    boolean hasDuplicateImage(Message message);

    boolean containsMessage(Message message);

    boolean insertNewMessage(Message message);

    Location saveLocation(Location location);

    void saveStoreData(StoreData storeData);

    void saveEventIndex(FlurryEventIndex flurryEventIndex);

    Message findMessage(String str);

    void saveImage(MessageImage messageImage);

    MessageImage findImage(String str);
}
