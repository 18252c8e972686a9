package com.renreria.bambooloop.creation;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageAction;
import com.renreria.bambooloop.imageloading.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import loopserver.LoopServer;

import static com.renreria.bambooloop.TestHost.storedCard;
import static com.renreria.bambooloop.TestHost.storedContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The message manager's queue of what the server must be told, and the flag bits a message carries
 * meanwhile: a report that cannot go out waits in the database for the next start, a smile goes
 * once, and a card deleted with an unseen smile on it has the smile reported first.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingQueueRulesTest {

    private LoopServer server;
    private DataStore store;
    private TestHost.Peer bob;
    private TestHost.Peer ann;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        ann = TestHost.Peer.deviceUser();
        bob = TestHost.Peer.signUp("bob@example.com", "Bob");
        store = TestHost.store();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The received report of an opened card times out every time: the card keeps its
     * report-pending bit in the database, and the next start of the app sends the report.
     */
    @Test
    public void aReportThatCannotGoOutIsSentOnTheNextStart() throws Exception {
        storedCard(storedContact("Bob", bob.blid), "bob-1", true, 1000);
        start();
        bob.sendCard("bob-2", ann.blid);
        TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main));
        assertTrue(TestHost.await(() -> main.getDataModel().getCurrentPendingAction() != null
                && main.getDataModel().getCurrentPendingAction().isEnabled()));
        assertTrue(TestHost.await(() -> store.findMessage("bob-2") != null && flags("bob-2", Message.FLAG_RECEIVING_PENDING)));

        server.timeOut("PUT /api/messages/bob-2", 4);
        main.getDispatcher().dispatchMessage(MessageManager.createNotificationMessage(main.getDataModel().getCurrentPendingAction()));
        TestHost.pump(2000);
        assertTrue(flags("bob-2", Message.FLAG_RECEIVED_REPORT_PENDING));
        assertFalse(flags("bob-2", Message.FLAG_RECEIVING_PENDING));
        assertEquals(1, ann.inbox().size());

        controller.pause().stop().destroy();
        start();
        assertTrue(TestHost.await(() -> ann.inboxSize() == 0 && !flags("bob-2", Message.FLAG_RECEIVED_REPORT_PENDING)));
        assertEquals(2, main.getDataModel().getSelectedConversation().getMessages().size());
    }

    /** The same for the received report of a smile at Ann's card: it waits for the next start and goes then. */
    @Test
    public void aSmileReportThatCannotGoOutIsSentOnTheNextStart() throws Exception {
        storedCard(storedContact("Bob", bob.blid), "ann-1", false, 1000);
        start();
        bob.sendFeedback("smile-1", "ann-1", ann.blid);
        TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main));
        assertTrue(TestHost.await(() -> main.getDataModel().getCurrentPendingAction() != null
                && main.getDataModel().getCurrentPendingAction().isEnabled()));

        server.timeOut("PUT /api/messages/smile-1", 4);
        main.getDispatcher().dispatchMessage(MessageManager.createNotificationMessage(main.getDataModel().getCurrentPendingAction()));
        TestHost.pump(2000);
        assertTrue(flags("ann-1", Message.FLAG_RECEIVED_SMILE_REPORT_PENDING));
        assertEquals(1, ann.inbox().size());

        controller.pause().stop().destroy();
        start();
        assertTrue(TestHost.await(() -> ann.inboxSize() == 0 && !flags("ann-1", Message.FLAG_RECEIVED_SMILE_REPORT_PENDING)));
    }

    /** Smiling twice at Bob's card sends one smile; the smiled-at bit is kept in the database. */
    @Test
    public void aCardIsSmiledAtOnce() throws Exception {
        storedCard(storedContact("Bob", bob.blid), "bob-1", true, 1000);
        start();
        for (int i = 0; i < 2; i++) {
            main.getDispatcher().dispatchMessage(android.os.Message.obtain(null, 11, R.id.conv_stack_send_a_smile, 0));
            TestHost.pump(500);
        }
        assertTrue(TestHost.await(() -> !flags("bob-1", Message.FLAG_SENDING_SMILE_PENDING)));
        assertTrue(flags("bob-1", Message.FLAG_SMILED_AT));
        assertEquals(1, bob.inbox().size());
    }

    /**
     * Bob smiles at Ann's card and, before she sees it, she deletes the card: the smile is
     * reported received, then the card is deleted on the server and from the database.
     */
    @Test
    public void aCardDeletedWithAnUnseenSmileHasTheSmileReportedFirst() throws Exception {
        Contact bobContact = storedContact("Bob", bob.blid);
        storedCard(bobContact, "ann-1", false, 1000);
        storedCard(bobContact, "ann-2", false, 2000);
        ann.sendCard("ann-2", bob.blid);
        start();
        bob.sendFeedback("smile-1", "ann-2", ann.blid);
        TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main));
        assertTrue(TestHost.await(() -> main.getDataModel().getCurrentPendingAction() != null));
        assertEquals(MessageAction.Type.FEEDBACK, main.getDataModel().getCurrentPendingAction().getType());

        main.getDispatcher().dispatchMessage(android.os.Message.obtain(null, 11, R.id.conv_stack_do_delete_card, 0));
        assertTrue(TestHost.await(() -> ann.inboxSize() == 0 && bob.inboxSize() == 0 && store.findMessage("ann-2") == null));
        assertTrue(main.getDataModel().getPendingActions().isEmpty());
        assertEquals(1, main.getDataModel().getSelectedConversation().getMessages().size());
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup();
        main = controller.get();
        // Pushes reach the app once its GCM registration id is on the server.
        assertTrue(TestHost.await(() -> server.registrationId("ann@example.com") != null));
    }

    /** Whether the stored message carries the flag. */
    private boolean flags(String blid, int flag) {
        Message stored = store.findMessage(blid);
        assertTrue(stored != null);
        return stored.getFlagValue(flag);
    }

}
