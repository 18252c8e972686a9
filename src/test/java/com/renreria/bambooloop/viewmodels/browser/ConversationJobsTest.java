package com.renreria.bambooloop.viewmodels.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.views.ConversationStack;
import com.renreria.bambooloop.views.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import loopserver.LoopServer;

import static com.renreria.bambooloop.TestHost.storedCard;
import static com.renreria.bambooloop.TestHost.storedContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7, 8, 11 and 12 on the main screen, with Bob as a second user who only the server knows:
 * browsing conversations, receiving a card, smiling at one and deleting cards.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    private LoopServer server;
    private DataStore store;
    private TestHost.Peer bob;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        bob = TestHost.Peer.signUp("bob@example.com", "Bob");
        store = TestHost.store();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 7: the stored conversations show as stacks; another one is selected, flipped and its menu opened. */
    @Test
    public void browseSelectFlipAndOpenTheStackMenu() {
        Contact bobContact = storedContact("Bob", bob.blid);
        Message older = storedCard(bobContact, "bob-1", true, 1000);
        Message newer = storedCard(bobContact, "bob-2", true, 2000);
        storedCard(storedContact("Carl", "carl-blid"), "carl-1", true, 3000);
        start();
        HorizontalListView list = (HorizontalListView) main.findViewById(R.id.contact_browser);
        assertEquals("[Bob, Carl]", titles());
        assertEquals("Carl", main.getDataModel().getSelectedConversation().getTitle());

        selectFirstConversation();
        assertEquals("Bob", ((TextView) list.getSelectedView().findViewById(R.id.conversation_item_label)).getText().toString());
        Conversation withBob = main.getDataModel().getSelectedConversation();
        assertEquals(newer, withBob.getMessageCursor().getCurrent());

        View stack = stack();
        int x = centreX(stack);
        drag(x, centreY(stack) + 80, x, centreY(stack) - 80, 8);
        assertTrue(TestHost.await(() -> older.equals(withBob.getMessageCursor().getCurrent())));

        tap(stack());
        assertEquals("[Send a smile, Reply, New card, Forward, Share, Delete]", menuItems().toString());
    }

    /**
     * Job 8: Bob's card reaches the app by a push; the new-card indicator shows once its
     * handwriting and photo are downloaded; a tap opens it in Bob's stack and the server hears it
     * was received.
     */
    @Test
    public void aPushedCardIsDownloadedOpenedAndReportedReceived() throws Exception {
        storedCard(storedContact("Bob", bob.blid), "bob-1", true, 1000);
        TestHost.Peer carl = TestHost.Peer.signUp("carl@example.com", "Carl");
        storedCard(storedContact("Carl", carl.blid), "carl-1", true, 2000);
        start();
        TestHost.Peer ann = TestHost.Peer.deviceUser();
        bob.sendCard("bob-2", ann.blid);
        assertEquals(1, TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main)));

        TextView indicator = (TextView) main.findViewById(R.id.cb_newMessage_indicator);
        assertTrue(TestHost.await(() -> indicator.isShown() && "1".contentEquals(indicator.getText())
                && main.getDataModel().getCurrentPendingAction().isEnabled()));
        Message received = main.getDataModel().getCurrentPendingAction().getMessage();
        assertEquals("bob-2", received.getBLID());
        FileUriResolver files = (FileUriResolver) main.getSystemService("loop_path_resolver");
        assertEquals(TestHost.Peer.HANDWRITING, new String(Files.readAllBytes(files.uriToFile(received.getVectorWritingUri()).toPath()), StandardCharsets.UTF_8));
        int photo = BitmapFactory.decodeFile(files.uriToPath(received.getImage().getImageUri())).getPixel(4, 4);
        assertTrue(Color.blue(photo) > 230 && Color.red(photo) < 30);

        tap(main.findViewById(R.id.cb_newMessage_card));
        assertTrue(TestHost.await(() -> main.getDataModel().getPendingActions().isEmpty()
                && "Bob".equals(main.getDataModel().getSelectedConversation().getTitle())
                && received.equals(main.getDataModel().getSelectedConversation().getMessageCursor().getCurrent())));
        assertTrue(TestHost.await(() -> ann.inboxSize() == 0));

        // The next card's thumbnail is back in view, and a tap on it opens the card.
        carl.sendCard("carl-2", ann.blid);
        assertEquals(1, TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main)));
        assertTrue(TestHost.await(() -> !main.getDataModel().getPendingActions().isEmpty()
                && main.getDataModel().getCurrentPendingAction().isEnabled()));
        tap(main.findViewById(R.id.cb_newMessage_card));
        assertTrue(TestHost.await(() -> main.getDataModel().getPendingActions().isEmpty()
                && "Carl".equals(main.getDataModel().getSelectedConversation().getTitle())));
    }

    /** Job 8 in the background: a push shows a notification; on resume it goes and the card is fetched. */
    @Test
    public void aCardPushedInTheBackgroundIsNotifiedAndFetchedOnResume() throws Exception {
        start();
        controller.pause();
        bob.sendCard("bob-1", TestHost.Peer.deviceUser().blid);
        assertEquals(1, TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main)));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(TestHost.await(() -> notifications.size() == 1));
        assertTrue(main.getDataModel().getPendingActions().isEmpty());

        controller.resume();
        assertEquals(0, notifications.size());
        assertTrue(TestHost.await(() -> main.getDataModel().getPendingActions().size() == 1));
        assertEquals("bob-1", main.getDataModel().getPendingActions().get(0).getMessage().getBLID());

        // The card, Bob's first, opens into a new conversation, which slides in next to the
        // list's home item and is selected.
        assertTrue(TestHost.await(() -> main.getDataModel().getCurrentPendingAction().isEnabled()));
        tap(main.findViewById(R.id.cb_newMessage_card));
        HorizontalListView list = (HorizontalListView) main.findViewById(R.id.contact_browser);
        assertTrue(TestHost.await(() -> main.getDataModel().getPendingActions().isEmpty() && list.getSelectedPosition() == 1
                && list.getSelectedView() != null && "Bob".equals(main.getDataModel().getSelectedConversation().getTitle())));
        assertEquals("bob-1", ((Message) ((ConversationStack) stack()).getConversationCursor().getCurrent()).getBLID());
    }

    /**
     * Job 11: a smile at Bob's card from the stack menu reaches the server for Bob; Bob's smile at
     * Ann's card, pushed to the app, shows on that card once its indicator is tapped.
     */
    @Test
    public void aSmileIsSentFromTheStackMenuAndOneReceivedShowsOnTheCard() throws Exception {
        TestHost.Peer ann = TestHost.Peer.deviceUser();
        Contact bobContact = storedContact("Bob", bob.blid);
        storedCard(bobContact, "ann-1", false, 1000);
        storedCard(bobContact, "bob-1", true, 2000);
        start();
        Conversation withBob = main.getDataModel().getSelectedConversation();
        Message fromBob = (Message) withBob.getMessageCursor().getCurrent();
        tap(stack());
        choose("Send a smile");
        assertTrue(TestHost.await(() -> bob.inboxSize() == 1));
        assertEquals("bob-1", bob.inbox().get(0).getAsJsonObject().get("MessageReference").getAsString());
        assertTrue(fromBob.isSmiledAt() && feedbackIconShown());

        bob.sendFeedback("smile-1", "ann-1", ann.blid);
        assertEquals(1, TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main)));
        assertTrue(TestHost.await(() -> main.getDataModel().getCurrentPendingAction() != null));
        Message sent = withBob.getMessages().get(0);
        assertEquals("ann-1", sent.getBLID());
        assertFalse(sent.isSmiledAt());
        tap(main.findViewById(R.id.cb_newMessage_indicator));
        assertTrue(TestHost.await(() -> sent.isSmiledAt() && sent.equals(withBob.getMessageCursor().getCurrent()) && feedbackIconShown()));
        assertTrue(TestHost.await(() -> ann.inboxSize() == 0));
    }

    /**
     * Job 12: the stack menu's delete dialog removes one of Bob's two cards; the delete overlay
     * that follows, its menu and alert remove the whole conversation, the only one, and the home
     * item before it takes its place. Each card goes from the database and from the server,
     * where Bob has not fetched the cards yet.
     */
    @Test
    public void aCardAndThenTheConversationAreDeletedHereAndOnTheServer() throws Exception {
        TestHost.Peer ann = TestHost.Peer.deviceUser();
        Contact bobContact = storedContact("Bob", bob.blid);
        storedCard(bobContact, "ann-1", false, 1000);
        storedCard(bobContact, "ann-2", false, 2000);
        ann.sendCard("ann-1", bob.blid);
        ann.sendCard("ann-2", bob.blid);
        start();

        tap(stack());
        choose("Delete");
        choose("Delete this card");
        assertTrue(TestHost.await(() -> bob.inboxSize() == 1 && store.findMessage("ann-2") == null));
        assertEquals("ann-1", bob.inbox().get(0).getAsJsonObject().get("Id").getAsString());
        assertEquals("[ann-1]", blids(main.getDataModel().getSelectedConversation().getMessages()));

        View delete = main.getWindow().getDecorView().findViewById(R.id.delete_card_button);
        assertTrue(TestHost.await(() -> delete.isShown()));
        tap(delete);
        choose("Delete all cards");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.await(() -> bob.inboxSize() == 0 && store.findMessage("ann-1") == null));
        assertEquals("[]", titles());
        HorizontalListView list = (HorizontalListView) main.findViewById(R.id.contact_browser);
        assertTrue(TestHost.await(() -> list.getSelectedPosition() == 0 && list.getSelectedView() != null
                && list.getChildCount() == 1 && main.getDataModel().getSelectedConversation() == null));
        tap(TestHost.withText(list.getSelectedView(), main.getString(R.string.home_screen_button)));
        assertEquals("[New card to a friend, New blank card]", menuItems().toString());
    }

    /** Opens the app's main screen as the launcher does for a signed-in user. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup();
        main = controller.get();
        // Pushes reach the app once its GCM registration id is on the server.
        assertTrue(TestHost.await(() -> server.registrationId("ann@example.com") != null
                && (main.getDataModel().getConversations().isEmpty()
                || ((HorizontalListView) main.findViewById(R.id.contact_browser)).getSelectedView() != null)));
        TestHost.pump(100);
    }

    /** A swipe to the right over the list selects the conversation left of Carl's, Bob's. */
    private void selectFirstConversation() {
        HorizontalListView list = (HorizontalListView) main.findViewById(R.id.contact_browser);
        int y = centreY(list);
        drag(40, y, 280, y, 5);
        assertTrue(TestHost.await(() -> main.getDataModel().getConversations().indexOf(main.getDataModel().getSelectedConversation()) == 0
                && list.getSelectedView() != null && stack().isSelected()));
    }

    private static String blids(List<Message> messages) {
        List<String> blids = new ArrayList<String>();
        for (Message message : messages) {
            blids.add(message.getBLID());
        }
        return blids.toString();
    }

    private String titles() {
        List<String> titles = new ArrayList<String>();
        for (Conversation conversation : main.getDataModel().getConversations()) {
            titles.add(conversation.getTitle());
        }
        return titles.toString();
    }

    private View stack() {
        HorizontalListView list = (HorizontalListView) main.findViewById(R.id.contact_browser);
        return list.getSelectedView().findViewById(R.id.conversation_item_stack);
    }

    /** The titles of the items of the popup menu or list dialog now shown. */
    private static List<String> menuItems() {
        TestHost.pump(100);
        ListView items = menu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return titles;
    }

    /** Picks the item with this title in the popup menu or list dialog now shown. */
    private static void choose(String title) {
        int i = menuItems().indexOf(title);
        assertTrue("no item " + title, i >= 0);
        ListView items = menu();
        items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
        TestHost.pump(100);
    }

    /** Whether the selected stack draws the smile icon on its current card. */
    private boolean feedbackIconShown() {
        try {
            java.lang.reflect.Field icon = stack().getClass().getDeclaredField("feedbackIconDrawable");
            icon.setAccessible(true);
            return ((android.graphics.drawable.Drawable) icon.get(stack())).isVisible();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static ListView menu() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : listIn(dialog.getWindow().getDecorView());
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private void tap(View view) {
        drag(centreX(view), centreY(view), centreX(view), centreY(view), 0);
    }

    /** A finger from one point to another in steps, one frame each, in window coordinates. */
    private void drag(int x0, int y0, int x1, int y1, int steps) {
        TestHost.swipeInWindow(main.getWindow().getDecorView(), x0, y0, x1, y1, steps);
        TestHost.pump(100);
    }

    private static int centreX(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] + view.getWidth() / 2;
    }

    private static int centreY(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight() / 2;
    }
}
