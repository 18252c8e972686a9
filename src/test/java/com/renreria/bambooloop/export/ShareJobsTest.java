package com.renreria.bambooloop.export;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.MessageImage;
import com.renreria.bambooloop.imageloading.FileUriResolver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: the card of the selected stack is rendered and handed on from the stack menu's share
 * item: to the clipboard, to an e-mail or to another app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private LoopServer server;
    private MainActivity main;
    private Contact bob;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        bob = TestHost.storedContact("Bob", "bob-blid");
        storedCardWithHandwriting(bob, "bob-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The offered destinations follow the apps that take a shared image; the card goes to the clipboard, an e-mail and the gallery. */
    @Test
    public void theCardIsRenderedForTheClipboardAnEmailAndTheGallery() {
        // An app taking shared images whose package names the copy destination, as a clipboard app does.
        installShareApp("com.example.clipcopy");
        start();
        assertEquals("[E-mail, Copy, Save to gallery, Facebook]", shareItems());
        TestHost.choose("Copy");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(TestHost.await(() -> clipboard.getPrimaryClip() != null));
        assertRenderedCard(clipboard.getPrimaryClip().getItemAt(0).getUri());

        share("E-mail");
        Intent email = startedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertRenderedCard((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(String.valueOf(email.getCharSequenceExtra(Intent.EXTRA_TEXT)).startsWith(main.getString(R.string.export_made_with_bamboo_loop)));

        share("Save to gallery");
        String[] columns = {MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};
        Cursor[] gallery = new Cursor[1];
        assertTrue(TestHost.await(() -> (gallery[0] = main.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)).moveToFirst()
                && new File(gallery[0].getString(1)).exists()));
        assertEquals("image/jpeg", gallery[0].getString(0));
        assertRenderedCard(Uri.fromFile(new File(gallery[0].getString(1))));
    }

    /**
     * Only the destinations with an app to take the image are offered (no copy here); a busy app
     * (Twitter) gets the card in its own share intent, with the hashtag added to the text.
     */
    @Test
    public void aBusyAppGetsTheCardWithTheHashtag() {
        installShareApp("com.twitter.android");
        start();
        assertEquals("[E-mail, Save to gallery, Facebook, Twitter]", shareItems());
        TestHost.choose("Twitter");
        Intent tweet = startedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertRenderedCard((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + main.getString(R.string.export_hashtag)));
    }

    /** A received card may come without handwriting: Bob's newer card has a photo only, and copying it gives the rendered card. */
    @Test
    public void aCardWithAPhotoAndNoHandwritingIsCopied() throws IOException {
        Message card = new Message("bob-2", new java.util.Date(2000));
        card.setContact(bob);
        Message.setReceivedDownloadedAndAddedToStackFlags(card);
        card.setStyleId(TestHost.app().getString(R.string.style_id_basic));
        card.setImage(new MessageImage("img-bob-2", "img-bob-2"));
        FileUriResolver paths = (FileUriResolver) TestHost.app().getSystemService("loop_path_resolver");
        card.getImage().setImageUri(paths.messagePictureUri(card.getImage()));
        try (FileOutputStream photo = new FileOutputStream(paths.uriToFile(card.getImage().getImageUri()))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        TestHost.store().insertNewMessage(card);
        installShareApp("com.example.clipcopy");
        start();
        share("Copy");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(TestHost.await(() -> clipboard.getPrimaryClip() != null));
        assertRenderedCard(clipboard.getPrimaryClip().getItemAt(0).getUri());
    }

    /** A card as the app keeps one it has received: stored, with its handwriting file (one red stroke). */
    private static Message storedCardWithHandwriting(Contact contact, String blid) throws IOException {
        Message card = new Message(blid, new java.util.Date(1000));
        card.setContact(contact);
        Message.setReceivedDownloadedAndAddedToStackFlags(card);
        card.setHandWritingBlobName("hw-" + blid);
        card.setStyleId(TestHost.app().getString(R.string.style_id_basic));
        FileUriResolver paths = (FileUriResolver) TestHost.app().getSystemService("loop_path_resolver");
        card.setVectorWritingUri(paths.vectorUri(card));
        try (FileOutputStream handwriting = new FileOutputStream(paths.uriToFile(card.getVectorWritingUri()))) {
            handwriting.write(TestHost.Peer.HANDWRITING.getBytes(StandardCharsets.UTF_8));
        }
        TestHost.store().insertNewMessage(card);
        return card;
    }

    private static void installShareApp(String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".ShareActivity";
        shadowOf(TestHost.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), app);
    }

    /** Opens the main screen as the launcher does, with Bob's stack selected. */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        assertTrue(TestHost.await(() -> main.getDataModel().getSelectedConversation() != null));
    }

    /** The stack menu's share item, then the destination. */
    private void share(String destination) {
        shareItems();
        TestHost.choose(destination);
    }

    /** Opens the loop button's stack menu and its share item; returns the destinations offered. */
    private String shareItems() {
        TestHost.withText(main.getWindow().getDecorView(), main.getString(R.string.browser_loop_button)).performClick();
        TestHost.choose("Share");
        return TestHost.menuItems().toString();
    }

    private Intent startedActivity() {
        Intent[] started = new Intent[1];
        assertTrue(TestHost.await(() -> started[0] != null || (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        return started[0];
    }

    /** The file holds the card rendered as a picture. */
    private static void assertRenderedCard(Uri uri) {
        assertNotNull(uri);
        Bitmap card = BitmapFactory.decodeFile(uri.getPath());
        assertNotNull(uri + " holds a picture", card);
        assertTrue(card.getWidth() > 0 && card.getHeight() > 0);
    }
}
