/*
 * Opens LoopDatabase straight on the app context, with rows written through its ORMLite DAOs. The
 * grouping test stores messages for two contacts plus two that must form no conversation, then
 * checks the conversations built from them and that their messages share contact instances with
 * the list loaded before. The upgrade test turns the open file into a version 1 database, closes
 * it and reopens it so the upgrade runs, then checks the recreated slot contacts, the messages
 * moved onto them and the restored event index table.
 */
package com.renreria.bambooloop.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.FlurryEventIndex;
import com.renreria.bambooloop.data.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app database: conversations grouped from the stored messages, and the upgrade from version 1. */
@RunWith(RobolectricTestRunner.class)
public class LoopDatabaseTest {

    /**
     * Replaced in the upgrade test; tearDown closes whichever instance is current.
     */
    private LoopDatabase db;

    @Before
    public void setUp() {
        db = new LoopDatabase(TestHost.app());
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void inStackMessagesAreGroupedIntoConversationsByTarget() throws Exception {
        // Al is created before Bob and is expected as the first conversation.
        Contact al = contact("Al");
        Contact bob = contact("Bob");
        Message a1 = message(al.getId());
        Message b1 = message(bob.getId());
        Message a2 = message(al.getId());
        // A message to Al that is still being received; the test expects it to stay out of Al's
        // conversation, which holds only a1 and a2.
        Message receiving = new Message();
        receiving.setTarget_id(al.getId());
        receiving.addFlag(Message.FLAG_RECEIVING_PENDING);
        db.getDao(Message.class).create(receiving);
        // A target id of 999 that the test expects to form no conversation, hence two
        // conversations in all.
        message(999);

        // As the data store loads it: contacts into the object cache first.
        db.getDao(Contact.class).setObjectCache(true);
        List<Contact> contacts = db.getAllContacts();
        List<Conversation> conversations = db.getConversations();

        assertEquals(2, conversations.size());
        assertEquals(al, conversations.get(0).getTarget());
        assertEquals(Arrays.asList(a1.getBLID(), a2.getBLID()), blids(conversations.get(0).getMessages()));
        assertEquals(bob, conversations.get(1).getTarget());
        assertEquals(Arrays.asList(b1.getBLID()), blids(conversations.get(1).getMessages()));
        // The same instance, not just an equal one, because the object cache was switched on
        // before getAllContacts loaded the contacts.
        assertSame(contacts.get(contacts.indexOf(al)), conversations.get(0).getMessages().get(1).getContact());
    }

    @Test
    public void upgradeFromVersion1RecreatesSlotsAndMovesTheirMessages() throws Exception {
        // A version 1 database: no slot rows (messages name the slots by -1 and -2), no event indexes.
        SQLiteDatabase sql = db.getWritableDatabase();
        // The fresh database already holds the slot rows; removing them leaves Al as the only
        // contact.
        sql.execSQL("DELETE FROM contacts");
        sql.execSQL("DROP TABLE event_indexes");
        Contact al = contact("Al");
        Message mine = message(-1);
        Message social = message(-2);
        Message toAl = message(al.getId());
        // This sets SQLite's user_version, so the next open sees version 1 and runs the upgrade.
        sql.setVersion(1);
        // Closing first makes the new instance open the file anew and read the lowered version.
        db.close();

        db = new LoopDatabase(TestHost.app());

        Contact myStack = null;
        Contact socialNetworks = null;
        // Keeps the last contact of each kind; if the upgrade made none, the variable stays null
        // and the name check below fails.
        for (Contact c : db.getAllContacts()) {
            myStack = c.isMyStack() ? c : myStack;
            socialNetworks = c.isSocialNetworks() ? c : socialNetworks;
        }
        assertEquals("My Stack", myStack.getName());
        assertEquals("Social Networks", socialNetworks.getName());
        assertEquals(myStack.getId(), db.findMessageByBlid(mine.getBLID()).getTarget_id());
        assertEquals(socialNetworks.getId(), db.findMessageByBlid(social.getBLID()).getTarget_id());
        // A message with a real contact id keeps its target through the upgrade.
        assertEquals(al.getId(), db.findMessageByBlid(toAl.getBLID()).getTarget_id());
        // Saving and reading back an index shows the dropped table exists again.
        FlurryEventIndex index = new FlurryEventIndex("card_sent");
        index.setIndex(7);
        db.saveFlurryEventIndex(index);
        assertEquals(7, db.getFlurryEventIndexes().get(0).getIndex());
    }

    private Contact contact(String name) throws Exception {
        Contact contact = new Contact();
        contact.setName(name);
        db.getDao(Contact.class).create(contact);
        return contact;
    }

    private Message message(int targetId) throws Exception {
        Message message = new Message();
        message.setTarget_id(targetId);
        Dao<Message, ?> dao = db.getDao(Message.class);
        dao.create(message);
        return message;
    }

    private static List<String> blids(List<Message> messages) {
        List<String> blids = new ArrayList<String>();
        for (Message m : messages) {
            blids.add(m.getBLID());
        }
        return blids;
    }
}
