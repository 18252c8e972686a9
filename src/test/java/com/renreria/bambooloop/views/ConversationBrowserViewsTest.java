package com.renreria.bambooloop.views;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupWindow;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The conversation browser's own views on the main screen: the list of conversations (fling,
 * snap, spring back), a conversation's card stack (drag, fling, ends) and its editable title.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationBrowserViewsTest {

    private LoopServer server;
    private MainActivity activity;
    private HorizontalListView list;
    /** Where the card selected when the finger went down stood when it lifted. */
    private int cardLeftAtLift;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        DataStore store = (DataStore) TestHost.app().getSystemService("com.renreria.bambooloop.datapersistamceman");
        for (String name : new String[] {"Al", "Bob", "Cy", "Di"}) {
            Contact contact = new Contact(name + "-blid");
            contact.setName(name);
            store.removeContact(contact);
            for (int i = 0; i < 3; i++) {
                store.isLocked(Message.toContact(contact));
            }
        }
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        list = (HorizontalListView) activity.findViewById(R.id.contact_browser);
        assertTrue(TestHost.await(() -> list.getSelectedView() != null && isCentred(list.getSelectedView())));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A fling moves the selection one conversation over, centres its card and tells the model. */
    @Test
    public void flingSelectsTheNeighbourAndCentresIt() {
        int first = list.getSelectedPosition();
        fling(+1);
        assertSettledOn(first - 1);
        fling(-1);
        assertSettledOn(first);
    }

    /** A slow short drag snaps back to the card it started on; pulling past the last one springs back. */
    @Test
    public void shortDragSnapsBackAndTheEndSpringsBack() {
        int last = list.getAdapter().getCount() - 1;
        assertEquals(last, list.getSelectedPosition());
        int left = list.getSelectedView().getLeft();
        int y = centreY(list);
        drag(110, y, 160, y, 10, true);
        assertTrue(cardLeftAtLift > left + 20);
        for (int k = 0; k < 10; k++) { TestHost.pump(100); System.out.println("TVQ sel " + list.getSelectedPosition() + " n " + list.getChildCount() + " first " + list.getFirstVisiblePosition() + " l0 " + list.getChildAt(0).getLeft()); }
        assertSettledOn(last);

        fling(-1);
        assertTrue(cardLeftAtLift < left - 20);
        assertSettledOn(last);
    }

    private void fling(int direction) {
        int y = centreY(list);
        int x = list.getWidth() / 2;
        drag(x - direction * 100, y, x + direction * 100, y, 5, false);
    }

    private void assertSettledOn(int position) {
        assertTrue(TestHost.await(() -> list.getSelectedPosition() == position && isCentred(list.getSelectedView())));
        Conversation shown = (Conversation) list.getItemAtPosition(position);
        assertSame(shown, activity.getDataModel().getSelectedConversation());
        assertSame(shown, activity.getDataModel().getConversations().get(position));
    }

    private boolean isCentred(View child) {
        return child != null && child.getLeft() + child.getWidth() / 2 == list.getWidth() / 2;
    }

    private static int centreY(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight() / 2;
    }

    /** A finger from one point to another in steps, one frame each; a slow one rests before lifting. */
    private void drag(int x0, int y0, int x1, int y1, int steps, boolean rest) {
        View window = activity.getWindow().getDecorView();
        View card = list.getSelectedView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            TestHost.pump(0);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        if (rest) {
            TestHost.pump(200);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        cardLeftAtLift = card.getLeft();
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
