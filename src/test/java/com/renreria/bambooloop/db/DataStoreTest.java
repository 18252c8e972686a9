/*
 * Starts the main screen on a signed-up test account, then reaches the DataStore, the path
 * resolver and the bitmap cache as system services under string keys. The first test checks the
 * model the screen starts with, then stores a card with its handwriting names, snapshot, photo and
 * contact, and reads it back both through findMessage and through a fresh loadDataModel. The
 * second test reorders conversations, pauses the screen and reloads the model to see what the
 * pause saved.
 */
package com.renreria.bambooloop.db;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.AbstractConversation;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.LoopDataModel;
import com.renreria.bambooloop.data.LoopModelModifier;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.imageloading.BitmapCache;
import com.renreria.bambooloop.imageloading.DataStore;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.imageloading.OrmDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data model at the main screen's start, and what the app keeps through its DataStore. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private LoopServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity host;
    private DataStore store;
    /**
     * Set by a test that pauses the controller itself, so that tearDown does not pause it a second
     * time.
     */
    private boolean paused;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        Intent intent = new Intent(TestHost.app(), MainActivity.class).putExtra("lp_just_regged", false);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        host = controller.get();
        // The store is not built here but fetched from the running screen, so tests see the same
        // instance the app writes through.
        store = (DataStore) host.getSystemService("com.renreria.bambooloop.datapersistamceman");
    }

    @After
    public void tearDown() {
        // A controller that a test has already paused goes straight on to stop and destroy.
        if (!paused) {
            controller.pause();
        }
        controller.stop().destroy();
        server.stop();
    }

    @Test
    public void modelLoadsAtStartAndACardWithItsFilesAndContactIsKept() {
        LoopDataModel model = host.getDataModel();
        // A new account's model holds only the two slot targets, My Stack first, and the first
        // carries the BLID saved in the user preferences.
        assertEquals("[My Stack, Social Networks]", model.getMessageTargets().toString());
        assertEquals(UserPreferences.getUserDataString(host, UserPreferences.USER_DATA_BLID),
                model.getMessageTargets().get(0).getBLID());
        assertTrue(model.getConversations().isEmpty());

        FileUriResolver files = (FileUriResolver) host.getSystemService("loop_path_resolver");
        BitmapCache bitmaps = (BitmapCache) host.getSystemService("loop_image_loader");
        Contact bob = newContact("bob-blid", "Bob");
        Message card = Message.toContact(bob);
        card.setHandWritingBlobName(files.vectorFileName(card.getBLID()));
        card.setVectorWritingUri(files.vectorUri(card));
        card.setSnapshotUri(files.thumbnailUri(card));
        MessageImage photo = new MessageImage("photo-blid");
        photo.setBlobName(files.photoFileName(photo.getBLID()));
        photo.setImageUri(files.messagePictureUri(photo));
        card.setImage(photo);
        // Both pictures are written before the insert so the reads further down find files at the
        // URIs the card stores; saveBitmap returns true when the write succeeds.
        assertTrue(bitmaps.saveBitmap(card.getSnapshotUri(), solid(Color.RED)));
        assertTrue(bitmaps.saveBitmap(photo.getImageUri(), solid(Color.BLUE)));
        store.insertNewMessage(card);

        Message saved = store.findMessage(card.getBLID());
        // The card's target id must equal the id insertNewContact gave Bob, which shows the
        // contact link was stored.
        assertEquals(bob.getId(), saved.getTarget_id());
        assertEquals(card.getHandWritingBlobName(), saved.getHandWritingBlobName());
        assertEquals(card.getVectorWritingUri(), saved.getVectorWritingUri());
        assertEquals(photo.getBlobName(), saved.getImage().getBlobName());
        assertEquals(saved.getImage().getId(), store.findImage("photo-blid").getId());
        // Red snapshot and blue photo are told apart, so a swap of the two stored URIs would fail
        // here.
        assertColor(Color.RED, bitmaps.getBitmap(saved.getSnapshotUri()));
        assertColor(Color.BLUE, bitmaps.getBitmap(saved.getImage().getImageUri()));

        // A model built from the database on its own, not the screen's live one, so a pass shows
        // the card and contact were persisted.
        LoopDataModel reloaded = ((OrmDataStore) store).loadDataModel(host);
        Conversation withBob = reloaded.getConversations().get(0);
        assertEquals("bob-blid", ((Contact) withBob.getTarget()).getBLID());
        assertEquals(Arrays.asList(card), new ArrayList<Message>(withBob.getMessages()));
        assertTrue(reloaded.getContacts().contains(bob));
    }

    @Test
    public void conversationOrderIsSavedOnPauseAndTargetsSortByName() {
        Contact bob = newContact("bob-blid", "bob");
        Contact al = newContact("al-blid", "Al");
        store.insertNewMessage(Message.toContact(bob));
        Message toAl = Message.toContact(al);
        store.insertNewMessage(toAl);
        // Read back once the queued inserts have run, so the contacts have their ids.
        store.findMessage(toAl.getBLID());

        // Bob's conversation is ordered last, as a send to him does, and the app pauses.
        LoopDataModel model = host.getDataModel();
        // Both lookups run before the reorder; only Bob's conversation is kept, to be moved last.
        AbstractConversation withBob = host.getConversationLookup().findConversationForTarget(bob);
        host.getConversationLookup().findConversationForTarget(al);
        AbstractConversation.setOrderedLast(withBob, model.getConversations());
        LoopModelModifier.markConversationsSortDirty(model);
        // The order is only seen after the reload, so the pause must come after both the reorder
        // and the dirty mark.
        controller.pause();
        paused = true;

        LoopDataModel reloaded = ((OrmDataStore) store).loadDataModel(host);
        List<String> order = new ArrayList<String>();
        for (Conversation conversation : reloaded.getConversations()) {
            order.add(conversation.getTarget().toString());
        }
        // Al was inserted second yet comes first, so the saved order follows the reorder rather
        // than insertion.
        assertEquals(Arrays.asList("Al", "bob"), order);
        // Expected: the two contacts, then the two slot targets.
        assertEquals("[Al, bob, My Stack, Social Networks]", reloaded.getMessageTargets().toString());
    }

    /** A contact the store inserts (insertNewContact inserts one that has no id yet). */
    private Contact newContact(String blid, String name) {
        Contact contact = new Contact(blid);
        contact.setName(name);
        store.insertNewContact(contact);
        return contact;
    }

    /** JPEG keeps a solid colour within a few steps per channel. */
    private static void assertColor(int expected, Bitmap bitmap) {
        // Pixel 4,4 lies inside the 8 by 8 bitmap; a channel passes within 7 steps, so an expected
        // 255 accepts 248 but not 247.
        int actual = bitmap.getPixel(4, 4);
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    private static Bitmap solid(int color) {
        // A small ARGB_8888 bitmap, every pixel set to the one colour.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
