package com.renreria.bambooloop.writing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.TestHost.Peer;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.views.HorizontalListView;
import com.renreria.bambooloop.views.creationmode.CameraPreview;
import com.renreria.bambooloop.writing.core.PenColor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10 and 21 from the main screen: writing a card, sending it to a chosen friend, its location. */
@RunWith(RobolectricTestRunner.class)
public class WriteCardTest {

    private LoopServer server;
    private MainActivity main;
    private NetworkInfo network;
    private Intent signedUp;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        signedUp = TestHost.signUpOnScreen("ann@example.com", "secret1", "Ann");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Jobs 9, 10 and 21, for a user who signed up on the sign-up screen: a new card gets a blue and
     * a red stroke, the red one is undone from the eraser menu; Done leads to choosing Bob, Send
     * while offline waits for the connection, and Bob's copy on the server holds the blue stroke
     * only and the device's place. The sent card's stack menu then replies to Bob.
     */
    @Test
    public void aCardWrittenInTwoColoursAndUndoneOnceReachesTheChosenFriend() throws Exception {
        Peer bob = Peer.signUp("bob@example.com", "Bob");
        TestHost.storedContact("Bob", bob.blid);
        fixInBerlin();
        start();
        tap(text("New card"));
        View writing = TestHost.openWritingMode(main);
        stroke(writing, 40, 300);
        tap(text("Pen"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tool_pen_4));
        assertSame(PenColor.TOOL_COLOR_RED, main.getDataModel().getWritingToolsModel().getSelectedToolColor());
        stroke(writing, 40, 100);
        assertEquals(1, main.getWritingEngine().getLastStrokeIndex());
        tap(text("Eraser"));
        tap(text("Eraser"));
        TestHost.choose("Undo");
        assertTrue(TestHost.await(() -> main.getWritingEngine().getUndoRedoCount() == 1));

        tap(text("Done"));
        assertTrue(TestHost.await(() -> text("Bob") != null && text("Bob").isShown()));
        Bitmap thumbnail = main.getDataModel().getCurrentMessage().getSnapshot();
        assertTrue(pixels(thumbnail, PenColor.TOOL_COLOR_BLUE.getColorValue()) > 20);
        assertEquals(0, pixels(thumbnail, PenColor.TOOL_COLOR_RED.getColorValue()));
        TestHost.tapInWindow(text("Bob"));
        assertTrue(TestHost.await(() -> text("Send").isShown()));
        setOnline(false);
        tap(text("Send"));
        TestHost.pump(1000);
        assertEquals(0, inboxSize(bob));
        setOnline(true);
        assertTrue(TestHost.await(() -> inboxSize(bob) == 1));
        JsonObject card = bob.inbox().get(0).getAsJsonObject();
        String[] handwriting = get(card.get("HandwritingUrl").getAsString()).split("\n");
        assertEquals("1", handwriting[1]);
        assertTrue(handwriting[2].startsWith("0 " + Integer.toHexString(PenColor.TOOL_COLOR_BLUE.getColorValue()) + " "));
        assertEquals("Berlin, Germany", card.get("Location").getAsString());

        // Back in the browser, the sent card's stack is selected and its menu replies to Bob.
        HorizontalListView list = (HorizontalListView) main.findViewById(R.id.contact_browser);
        assertTrue(TestHost.await(() -> list.isShown() && list.getSelectedPosition() == 1));
        TestHost.tapInWindow(list.getSelectedView().findViewById(R.id.conversation_item_stack));
        TestHost.choose("Reply");
        assertTrue(TestHost.await(() -> main.findViewById(R.id.styleScroller).isShown()));
        assertEquals(bob.blid, main.getDataModel().getCurrentMessage().getContact().getBLID());
    }

    /**
     * Job 9's change of style: the style library scrolls from Basic to the free Mint, on to nothing
     * further (the paid Classic stays locked), and back; a card sent in Mint keeps it on the server.
     */
    @Test
    public void aCardsStyleChangesToMintAndBackAndIsSentInIt() throws Exception {
        Peer bob = Peer.signUp("bob@example.com", "Bob");
        TestHost.storedContact("Bob", bob.blid);
        start();
        tap(text("New card"));
        View styles = main.findViewById(R.id.styleScroller);
        assertTrue(TestHost.await(() -> styles.isShown() && text("Basic") != null));
        String[] seen = {"Mint", "Mint", "Basic", "Mint"};
        for (int i = 0; i < seen.length; i++) {
            drag(styles, i == 2 ? 1 : -1);
            assertTrue(text(seen[i]).isShown());
            assertEquals(seen[i].toLowerCase(), main.getDataModel().getCurrentMessage().getStyleId());
        }

        stroke(TestHost.openWritingMode(main), 40, 300);
        tap(text("Done"));
        assertTrue(TestHost.await(() -> text("Bob") != null && text("Bob").isShown()));
        TestHost.tapInWindow(text("Bob"));
        assertTrue(TestHost.await(() -> text("Send").isShown()));
        tap(text("Send"));
        assertTrue(TestHost.await(() -> bob.inboxSize() == 1));
        assertEquals("mint", bob.inbox().get(0).getAsJsonObject().get("Style").getAsString());
    }

    /** Job 9: a photo taken from the style library's image menu fills the card's picture, upright and scaled. */
    @Test
    public void aPhotoTakenWithTheCameraFillsTheCardsPicture() {
        start();
        tap(text("New card"));
        View styles = main.findViewById(R.id.styleScroller);
        assertTrue(TestHost.await(() -> styles.isShown()));
        TestHost.tapInWindow(styles);
        TestHost.choose("Take a photo");
        CameraPreview preview = (CameraPreview) TestHost.withClass(main.findViewById(R.id.creation_mode_photo), CameraPreview.class);
        assertTrue(TestHost.await(() -> preview.isShown() && preview.isAvailable() && text("Take photo").isEnabled()));
        tap(text("Take photo"));
        assertTrue(TestHost.await(() -> main.getDataModel().getCurrentMessage().getImageBitmap() != null));
        Bitmap photo = main.getDataModel().getCurrentMessage().getImageBitmap();
        assertEquals(main.getResources().getInteger(R.integer.cropped_image_width), photo.getWidth());
        assertEquals(main.getResources().getInteger(R.integer.cropped_image_height), photo.getHeight());
        int centre = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        int corner = photo.getPixel(2, 2);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) > 200 && Color.blue(centre) < 80);
        assertTrue(Color.blue(corner) > 150 && Color.red(corner) < 100);
    }

    /**
     * Undo and redo by holding the writing view and dragging: of 22 strokes the last 20 can be
     * undone (the history keeps 21 steps), and dragging past either end stops there.
     */
    @Test
    public void undoAndRedoByDragStopAtTheEndsOfTheKeptHistory() {
        start();
        tap(text("New card"));
        View writing = TestHost.openWritingMode(main);
        for (int i = 0; i < 22; i++) {
            touch(writing, 20, 400 - 18 * i, 20, 0, 3);
        }
        assertEquals(21, main.getWritingEngine().getUndoRedoHistorySize());
        assertEquals(20, main.getWritingEngine().getUndoRedoCount());

        // Held till the undo bar shows, however few frames the host runs in a given time.
        View undoBar = TestHost.withClass(main.findViewById(R.id.creation_mode), ProgressBar.class);
        long down = SystemClock.uptimeMillis();
        writing.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 310, 200, 0));
        assertTrue(TestHost.await(() -> undoBar.isShown()));
        for (int x = 300; x >= 0; x -= 10) {
            writing.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 200, 0));
            TestHost.pump(0);
        }
        assertTrue(TestHost.await(() -> main.getWritingEngine().getUndoRedoCount() == 0));
        for (int x = 10; x <= 320; x += 10) {
            writing.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 200, 0));
            TestHost.pump(0);
        }
        writing.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 320, 200, 0));
        assertTrue(TestHost.await(() -> main.getWritingEngine().getUndoRedoCount() == 20));
        assertEquals(21, main.getWritingEngine().getLastStrokeIndex());
    }

    /** Job 21: a card written by a user who allows the location gets the geocoded place of the device's fix. */
    @Test
    public void aNewCardGetsTheGeocodedPlaceOfTheDevice() {
        fixInBerlin();
        start();
        tap(text("New card"));
        assertTrue(TestHost.await(() -> main.getDataModel().getCurrentMessage().getLocation() != null));
        assertEquals("Berlin, Germany", main.getDataModel().getCurrentMessage().getLocation().toString());
        assertEquals(52.5, main.getDataModel().getCurrentMessage().getLocationLatitude(), 1e-6);
    }

    /**
     * Job 21's question: a user with no answer stored is asked once, when the style library shows;
     * a no leaves the card without a place, and the styles shown again ask no more.
     */
    @Test
    public void theLocationQuestionIsAskedOnceAndANoKeepsThePlaceOff() {
        TestHost.app().getSharedPreferences(TestHost.app().getPackageName() + ".userpreferences", 0).edit()
                .remove(UserPreferences.PREFERENCES_LOCATION_EBABLED).commit();
        fixInBerlin();
        start();
        tap(text("New card"));
        assertTrue(TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.settings_dialog_allow_location_msg), shadowOf(question).getMessage().toString());
        question.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestHost.pump(500);
        assertTrue(UserPreferences.getPreferencesFlagSet(main, UserPreferences.PREFERENCES_LOCATION_EBABLED));
        TestHost.openWritingMode(main);

        tap(text("Picture"));
        View styles = main.findViewById(R.id.styleScroller);
        assertTrue(TestHost.await(() -> styles.isShown()));
        TestHost.pump(2000);
        assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(null, main.getDataModel().getCurrentMessage().getLocation());
    }

    /** The device has a fresh fix from the network provider, in Berlin. */
    private static void fixInBerlin() {
        Location fix = new Location("network");
        fix.setLatitude(52.5);
        fix.setLongitude(13.41);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled("network", true);
        shadowOf(locations).setLastKnownLocation("network", fix);
    }

    /** Opens the main screen that the sign-up screen opened for the new user. */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class, signedUp).setup().get();
        network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        assertTrue(TestHost.await(() -> main.getWritingEngine().isViewAttached() && text("New card").isShown()));
        TestHost.pump(500);
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.pump(100);
    }

    /** The view showing this text, a button or a list item. */
    private View text(String label) {
        return TestHost.withText(main.getWindow().getDecorView(), label);
    }

    /** A finger down and up on the view's centre. */
    private static void tap(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, 0, 0);
    }

    /** A finger across most of the view where it shows in its window, to the right (1) or the left (-1). */
    private void drag(View view, int direction) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float from = at[0] + view.getWidth() * (0.5f - 0.35f * direction);
        touch(main.getWindow().getDecorView(), from, at[1] + view.getHeight() / 2f, direction * view.getWidth() * 0.7f / 7, 0, 7);
    }

    /** A stroke down and to the right from (x, y) on the view. */
    private static void stroke(View view, float x, float y) {
        touch(view, x, y, 15, 5, 10);
    }

    private static void touch(View view, float x, float y, float dx, float dy, int moves) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            TestHost.pump(0);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
        }
        TestHost.pump(50);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx * moves, y + dy * moves, 0));
        TestHost.pump(300);
    }

    /** The bitmap's pixels near this colour. */
    private static int pixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                count += Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 60 ? 1 : 0;
            }
        }
        return count;
    }

    private static int inboxSize(Peer peer) {
        try {
            return peer.inbox().size();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String url) throws java.io.IOException {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
