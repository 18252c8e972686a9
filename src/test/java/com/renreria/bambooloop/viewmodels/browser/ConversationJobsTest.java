package com.renreria.bambooloop.viewmodels.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.views.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 7, 8, 11 and 12 on the main screen, with Bob as a second user who only the server knows:
 * browsing conversations, receiving a card, smiling at one and deleting cards.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    /** One red stroke in the writing library's file format. */
    static final String HANDWRITING = "vw 1\n1\n0 -65536 2 0.1 0.1 0.9 0.9\n";

    private LoopServer server;
    private DataStore store;
    private Peer bob;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        bob = Peer.signUp("bob@example.com", "Bob");
        store = (DataStore) TestHost.app().getSystemService("com.renreria.bambooloop.datapersistamceman");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 7: the stored conversations show as stacks; another one is selected, flipped and its menu opened. */
    @Test
    public void browseSelectFlipAndOpenTheStackMenu() {
        Contact bobContact = contact("Bob", bob.blid);
        Message older = card(bobContact, "bob-1", true, 1000);
        Message newer = card(bobContact, "bob-2", true, 2000);
        card(contact("Carl", "carl-blid"), "carl-1", true, 3000);
        start();
        HorizontalListView list = (HorizontalListView) main.findViewById(R.id.contact_browser);
        assertEquals("[Bob, Carl]", titles());
        assertEquals("Carl", main.getDataModel().getSelectedConversation().getTitle());

        int y = centreY(list);
        drag(40, y, 280, y, 5);
        assertTrue(TestHost.await(() -> "Bob".equals(main.getDataModel().getSelectedConversation().getTitle())
                && list.getSelectedView() != null && stack().isSelected()));
        Conversation withBob = main.getDataModel().getSelectedConversation();
        assertEquals(newer, withBob.getMessageCursor().getCurrent());

        View stack = stack();
        int x = centreX(stack);
        drag(x, centreY(stack) - 80, x, centreY(stack) + 80, 8);
        TestHost.pump(1000);
        System.out.println("TCX after down " + withBob.getMessageCursor().getCurrentIndex() + " " + ((Message) withBob.getMessageCursor().getCurrent()).getBLID());
        drag(x, centreY(stack) + 80, x, centreY(stack) - 80, 8);
        TestHost.pump(1000);
        System.out.println("TCX after up " + withBob.getMessageCursor().getCurrentIndex() + " " + ((Message) withBob.getMessageCursor().getCurrent()).getBLID());
        assertTrue(TestHost.await(() -> older.equals(withBob.getMessageCursor().getCurrent())));

        tap(stack());
        assertEquals("[Send a smile, Reply, New card, Forward, Share, Delete]", menuItems().toString());
    }

    /** Opens the app's main screen as the launcher does for a signed-in user. */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup();
        main = controller.get();
        assertTrue(TestHost.await(() -> main.getDataModel().getConversations().isEmpty()
                || ((HorizontalListView) main.findViewById(R.id.contact_browser)).getSelectedView() != null));
        TestHost.pump(100);
    }

    private Contact contact(String name, String blid) {
        Contact contact = new Contact(blid);
        contact.setName(name);
        store.removeContact(contact);
        return contact;
    }

    /** A card in the stack with contact, received or sent, stored as the app stores it. */
    private Message card(Contact contact, String blid, boolean incoming, long time) {
        Message card = new Message(blid, new Date(time));
        card.setContact(contact);
        if (incoming) {
            Message.setReceivedDownloadedAndAddedToStackFlags(card);
        } else {
            Message.setOutgoingFlags(card, false);
        }
        store.isLocked(card);
        return card;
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

    /** The titles of the popup menu now shown. */
    private List<String> menuItems() {
        TestHost.pump(100);
        ListView items = menu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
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
        View window = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            TestHost.pump(0);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        TestHost.pump(0);
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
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

    /** A user signed up on the server only, talking to it over its HTTP API as another device would. */
    static final class Peer {
        private static final String NS = "Renreria.BambooLoopServices.";
        final String token, blid;

        Peer(String token, String blid) {
            this.token = token;
            this.blid = blid;
        }

        static Peer signUp(String email, String name) throws java.io.IOException {
            com.google.gson.JsonObject credentials = new com.google.gson.JsonObject();
            credentials.addProperty("$type", NS + "AccountsWebRole.Models.EmailCredentials, " + NS + "AccountsWebRole");
            credentials.addProperty("Key", email);
            credentials.addProperty("Secret", "secret2");
            com.google.gson.JsonObject body = new com.google.gson.JsonObject();
            body.addProperty("ContactInformation", email);
            body.addProperty("DisplayName", name);
            body.add("Credentials", credentials);
            com.google.gson.JsonObject answer = com.google.gson.JsonParser.parseString(http("POST", "http://auth-staging.example/api/users",
                    null, "application/json", body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8))).getAsJsonObject();
            return new Peer(answer.get("Token").getAsString(), answer.getAsJsonObject("User").get("BLID").getAsString());
        }

        /** The app's own user, with the token it holds. */
        static Peer deviceUser() {
            UserPreferences preferences = UserPreferences.getInstance(TestHost.app());
            return new Peer(android.accounts.AccountManager.get(TestHost.app()).getPassword(preferences.getAccount()),
                    preferences.getUserData(UserPreferences.USER_DATA_BLID));
        }

        /** Sends a card with handwriting (one red stroke) and a photo to the user with this BLID. */
        void sendCard(String id, String to) throws java.io.IOException {
            com.google.gson.JsonObject card = message("MessagingWebRole.Models.Card", id, to);
            card.addProperty("Handwriting", "hw-" + id);
            card.addProperty("Image", "img-" + id);
            card.addProperty("Style", "basic");
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            photo.eraseColor(android.graphics.Color.BLUE);
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
            post(id, card, "hw-" + id, HANDWRITING.getBytes(java.nio.charset.StandardCharsets.UTF_8), "img-" + id, jpeg.toByteArray());
        }

        /** Smiles at the card with this id, which the user with this BLID sent. */
        void sendFeedback(String id, String cardId, String to) throws java.io.IOException {
            com.google.gson.JsonObject feedback = message("MessagingWebRole.Models.Feedback", id, to);
            feedback.addProperty("MessageReference", cardId);
            post(id, feedback);
        }

        /** What the server holds for this user and has not had reported received: cards and feedback. */
        JsonArray inbox() throws java.io.IOException {
            return com.google.gson.JsonParser.parseString(http("GET", "http://relay-staging.example/api/messages", token, null, null)).getAsJsonArray();
        }

        private com.google.gson.JsonObject message(String type, String id, String to) {
            com.google.gson.JsonObject message = new com.google.gson.JsonObject();
            message.addProperty("$type", NS + type + ", " + NS + "MessagingWebRole");
            message.addProperty("Id", id);
            message.addProperty("To", to);
            message.addProperty("ToType", "BLID");
            message.addProperty("ClientTimeCreated", System.currentTimeMillis() / 1000);
            message.addProperty("DeliveryState", "NotDelivered");
            return message;
        }

        /** POST /api/messages/{id}: the message as the part "element", then the named files. */
        private void post(String id, com.google.gson.JsonObject element, Object... files) throws java.io.IOException {
            String boundary = "peer-boundary";
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            part(body, boundary, "element", element.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            for (int i = 0; i < files.length; i += 2) {
                part(body, boundary, (String) files[i], (byte[]) files[i + 1]);
            }
            body.write(("--" + boundary + "--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            http("POST", "http://relay-staging.example/api/messages/" + id, token, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        }

        private static void part(java.io.ByteArrayOutputStream body, String boundary, String name, byte[] data) throws java.io.IOException {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            body.write(data);
            body.write("\r\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }

        private static String http(String method, String url, String token, String type, byte[] body) throws java.io.IOException {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", type);
                connection.getOutputStream().write(body);
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new java.io.IOException(method + " " + url + " answered " + code);
            }
            return new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
