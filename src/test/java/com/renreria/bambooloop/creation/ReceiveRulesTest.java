package com.renreria.bambooloop.creation;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import loopserver.LoopServer;

import static com.renreria.bambooloop.TestHost.storedCard;
import static com.renreria.bambooloop.TestHost.storedContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the app does with the cards and smiles the server lists for it: one pending action per
 * card however often it is listed, conversations made and ordered by what arrives, and smiles at
 * cards the app does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveRulesTest {

    private LoopServer server;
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
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Two cards pushed one after the other are listed twice before either is reported; each
     * becomes one pending action, and opening them makes Bob's conversation, placed after Carl's,
     * with both cards in the order they came.
     */
    @Test
    public void cardsListedTwiceMakeOneActionEachAndGroupIntoANewConversation() throws Exception {
        storedCard(storedContact("Carl", "carl-blid"), "carl-1", true, 1000);
        start();
        bob.sendCard("bob-1", ann.blid);
        bob.sendCard("bob-2", ann.blid);
        assertEquals(2, TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main)));
        TextView indicator = (TextView) main.findViewById(R.id.cb_newMessage_indicator);
        assertTrue(TestHost.await(() -> "2".contentEquals(indicator.getText()) && allEnabled()));
        assertEquals("[bob-1, bob-2]", blids(actions()));

        for (int opened = 1; opened <= 2; opened++) {
            main.getDispatcher().dispatchMessage(MessageManager.createNotificationMessage(main.getDataModel().getCurrentPendingAction()));
            int left = 2 - opened;
            assertTrue(TestHost.await(() -> main.getDataModel().getPendingActions().size() == left));
        }
        assertTrue(TestHost.await(() -> ann.inboxSize() == 0));
        assertEquals("[Carl, Bob]", titles());
        assertEquals("[bob-1, bob-2]", blids(main.getDataModel().getConversations().get(1).getMessages()));
    }

    /** A card from Bob, whose conversation came first, moves his conversation last once the app resumes. */
    @Test
    public void aCardReceivedInAnEarlierConversationMovesItLastOnResume() throws Exception {
        storedCard(storedContact("Bob", bob.blid), "bob-1", true, 1000);
        storedCard(storedContact("Carl", "carl-blid"), "carl-1", true, 2000);
        start();
        assertEquals("[Bob, Carl]", titles());
        bob.sendCard("bob-2", ann.blid);
        TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main));
        assertTrue(TestHost.await(() -> allEnabled() && actions().size() == 1));
        main.getDispatcher().dispatchMessage(MessageManager.createNotificationMessage(main.getDataModel().getCurrentPendingAction()));
        assertTrue(TestHost.await(() -> main.getDataModel().getPendingActions().isEmpty()));
        assertEquals("[Bob, Carl]", titles());

        controller.pause().resume();
        assertTrue(TestHost.await(() -> "[Carl, Bob]".equals(titles())));
    }

    /** Bob smiles at a card the app does not hold: nothing shows, but the smile is reported received. */
    @Test
    public void aSmileAtACardNotHereIsReportedWithoutShowing() throws Exception {
        storedCard(storedContact("Bob", bob.blid), "bob-1", true, 1000);
        start();
        bob.sendFeedback("smile-1", "gone-1", ann.blid);
        assertEquals(1, TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main)));
        assertTrue(TestHost.await(() -> ann.inboxSize() == 0));
        assertTrue(actions().isEmpty());
        assertTrue(!main.findViewById(R.id.cb_newMessage_indicator).isShown());
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup();
        main = controller.get();
        // Pushes reach the app once its GCM registration id is on the server.
        assertTrue(TestHost.await(() -> server.registrationId("ann@example.com") != null));
    }

    private List<MessageAction> actions() {
        return main.getDataModel().getPendingActions();
    }

    private boolean allEnabled() {
        for (MessageAction action : actions()) {
            if (!action.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    private String titles() {
        List<String> titles = new ArrayList<String>();
        for (Conversation conversation : main.getDataModel().getConversations()) {
            titles.add(conversation.getTitle());
        }
        return titles.toString();
    }

    private static String blids(List<?> messagesOrActions) {
        List<String> blids = new ArrayList<String>();
        for (Object item : messagesOrActions) {
            blids.add((item instanceof MessageAction ? ((MessageAction) item).getMessage() : (Message) item).getBLID());
        }
        return blids.toString();
    }

}
