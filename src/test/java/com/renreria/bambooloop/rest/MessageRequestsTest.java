/*
 * Runs an end-to-end message exchange against a LoopServer started by TestHost. Ann has an account
 * on the device and a MainActivity is built for her, while Bob exists only on the server. actAs
 * switches the device's token and BLID between the two users, and send dispatches each REST action
 * as a request message and waits for its listener. Card content is written to disk through the
 * FileUriResolver before sending and read back after Bob's fetch, which shows the bytes reached
 * him. Each test gets a fresh server and activity, and the activity is shut down before the server
 * stops.
 */
package com.renreria.bambooloop.rest;

import android.content.Intent;
import android.os.Bundle;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.creation.BlidMessageFactory;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.data.gson.LoopCard;
import com.renreria.bambooloop.data.gson.LoopFeedback;
import com.renreria.bambooloop.data.gson.LoopMessage;
import com.renreria.bambooloop.data.gson.mapper.RemoteMessageMapper;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.FileUriResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The message requests RestRequestManager runs for the dispatcher's what-16 messages, between two
 * users of one device: a card with its handwriting and photo, its download and received report,
 * a like and its report, and the card's deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRequestsTest {

    private LoopServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity host;
    private UserPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        Intent intent = new Intent(TestHost.app(), MainActivity.class).putExtra("lp_just_regged", false);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        host = controller.get();
        preferences = UserPreferences.getInstance(host);
    }

    @After
    public void tearDown() {
        // Runs the activity's lifecycle down before the server stops, so the activity's shutdown
        // still has a server to reach.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void cardLikeAndReportsTravelBetweenTwoUsers() throws Exception {
        // Ann's token and BLID are captured before any actAs call, while the preferences still
        // hold her values, so actAs(ann) can restore them later.
        String[] ann = {preferences.getAuthToken(), preferences.getUserData(UserPreferences.USER_DATA_BLID)};
        String[] bob = signUpElsewhere("bob@example.com", "Bob");
        FileUriResolver files = (FileUriResolver) host.getSystemService("loop_path_resolver");

        // Ann sends Bob a card with handwriting and a photo.
        host.getDispatcher().dispatchMessage(BlidMessageFactory.create(bob[1]));
        // The contact gets its id some time after the dispatch, so the test waits for a positive
        // id before addressing a card to it.
        final Contact bobContact = (Contact) host.getConversationLookup().findTargetByBlid(bob[1]);
        assertTrue(TestHost.await(() -> bobContact.getId() > 0));
        Message card = Message.toContact(bobContact);
        Message.setOutgoingFlags(card, true);
        // Both blob names come from the BLIDs of the card and the photo, so the URIs built next
        // point at files tied to those ids.
        card.setHandWritingBlobName(files.vectorFileName(card.getBLID()));
        card.setVectorWritingUri(files.vectorUri(card));
        MessageImage photo = new MessageImage("photo-1");
        photo.setBlobName(files.photoFileName(photo.getBLID()));
        photo.setImageUri(files.messagePictureUri(photo));
        card.setImage(photo);
        // The content is written before the send request, so the files exist when the card goes
        // out; the later reads on Bob's side expect exactly these strings.
        write(files.uriToFile(card.getVectorWritingUri()), "strokes");
        write(files.uriToFile(photo.getImageUri()), "photo");
        // The listener must hand back the same Message instance that was sent, not a copy.
        assertSame(card, send(R.id.rest_sendMessage, card));

        // Bob gets the card, downloads its content and reports it received; then he likes it.
        actAs(bob);
        List<LoopMessage> inbox = send(R.id.rest_getWhatsToreceive, null);
        // Bob has exactly one pending item, and it is Ann's card; its id is the BLID Ann's side
        // gave the card.
        assertEquals(1, inbox.size());
        LoopCard loopCard = (LoopCard) inbox.get(0);
        assertEquals(card.getBLID(), loopCard.id);
        assertEquals(ann[1], loopCard.getSender());
        DataStore store = (DataStore) host.getSystemService("com.renreria.bambooloop.datapersistamceman");
        // Maps the server's LoopCard into a local Message, whose URIs the fetch then fills and
        // whose files are read back.
        Message received = new RemoteMessageMapper(host.getConversationLookup(), host.getDispatcher(), store).map(loopCard);
        assertSame(received, send(R.id.rest_fetchMessageContent, received));
        assertEquals("strokes", read(files.uriToFile(received.getVectorWritingUri())));
        assertEquals("photo", read(files.uriToFile(received.getImage().getImageUri())));
        // Only success is required for the received report; its result is ignored.
        send(R.id.rest_messageReceivedReport, received);
        assertSame(received, send(R.id.rest_sendFeedback, received));

        // Ann gets the like and reports it, then deletes the card.
        actAs(ann);
        inbox = send(R.id.rest_getWhatsToreceive, null);
        // Ann's first pending item is the like, and its messageReference is the BLID of her card.
        LoopFeedback like = (LoopFeedback) inbox.get(0);
        assertEquals(card.getBLID(), like.messageReference);
        // The like's id is stored on the card, because the received report is sent with the card
        // as its payload.
        card.setLikeBlid(like.id);
        send(R.id.rest_feedbackReceivedReport, card);
        assertSame(card, send(R.id.rest_deleteMessage, card));
    }

    /** Dispatches a REST request message and returns what its listener got, which must be a success. */
    @SuppressWarnings("unchecked")
    private <T> T send(int action, Object payload) {
        // Slot 0 takes the result and slot 1 the success flag; slot 1 stays null until the
        // listener runs, which is what the wait polls.
        final Object[] answer = new Object[2];
        host.getDispatcher().dispatchMessage(RestRequestManager.createRequestMessage(action, payload,
                (result, success) -> {
                    answer[0] = result;
                    answer[1] = success;
                }));
        assertTrue(TestHost.await(() -> answer[1] != null));
        // Comparing with Boolean.TRUE makes a false answer fail here with both values shown.
        assertEquals(Boolean.TRUE, answer[1]);
        // Unchecked cast to whatever the caller assigns it to; a wrong type fails at the caller
        // with a ClassCastException.
        return (T) answer[0];
    }

    /** A user signed up on another device: only the server knows them. Returns token and BLID. */
    private String[] signUpElsewhere(String email, String name) {
        // The token sits at the top level of the returned Bundle, and the BLID sits in its nested
        // user-data Bundle.
        Bundle result = TestHost.signUpOnServer(email, "secret2", name);
        return new String[]{result.getString(UserPreferences.BUNDLE_KEY_AUTH_TOKEN),
                result.getBundle(UserPreferences.BUNDLE_KEY_USER_DATA).getString(UserPreferences.USER_DATA_BLID)};
    }

    /** The device's account speaks for this user from now on. */
    private void actAs(String[] user) {
        // Both the token and the BLID are replaced, so later requests authenticate as that user
        // and are checked against that user's id.
        preferences.updateAccountToken(user[0]);
        preferences.setUserData(UserPreferences.USER_DATA_BLID, user[1]);
    }

    private static void write(File file, String text) throws Exception {
        // UTF-8 is used both to write and to read, so the text read back compares equal to the
        // text written.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
