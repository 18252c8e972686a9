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
 * Storage contract for conversations, contacts, messages and images. Only removeContact reports an
 * outcome; the other save and delete methods return nothing.
 */
public interface DataStore {
    List<SimpleConversationTarget> listTargets();

    void saveConversations(List<Conversation> convList);

    void saveContact(Contact contact);

    boolean removeContact(Contact contact);

    void saveMessagesFor(String str, List<Message> list);

    void deleteMessage(Message message);

    void updateMessage(Message message);

    boolean isOpen();

    boolean isStarred(Message message);

    boolean isArchived(Message message);

    boolean isSelected(Message message);

    boolean isLocked(Message message);

    Location refreshLocation(Location location);

    void saveStoreData(StoreData storeData);

    void saveEventIndex(FlurryEventIndex flurryEventIndex);

    Message findMessage(String str);

    void saveImage(MessageImage messageImage);

    MessageImage findImage(String str);
}
