package com.renreria.bambooloop.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Conversation;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.collections.ObservableList;
import com.renreria.bambooloop.data.cursor.Cursor;
import com.renreria.bambooloop.data.observer.IndexedDataSetObservable;
import com.renreria.bambooloop.data.observer.IndexedDataSetObserver;
import com.renreria.bambooloop.resources.AnimationFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The conversation browser's own views on the main screen: the list of conversations (fling,
 * snap, spring back, a tap while it moves), a conversation's card stack (drag, fling, ends, long press) and
 * its editable title; an update in its adapter, and the picture count of an image view.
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
        for (String name : new String[] {"Al", "Bob", "Cy", "Di"}) {
            Contact contact = TestHost.storedContact(name, name + "-blid");
            for (int i = 0; i < (name.equals("Di") ? 8 : 3); i++) {
                TestHost.storedCard(contact, name + "-card-" + i, true, 1000000L * i);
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

    /** The card a stack shows is the browser card the app's sizes give, and the whole conversation is on screen. */
    @Test
    public void theCardIsTheBrowserCardAndFitsTheScreen() {
        ConversationStack stack = (ConversationStack) list.getSelectedView().findViewById(R.id.conversation_item_stack);
        AnimationFactory sizes = (AnimationFactory) activity.getSystemService("loop_app_resources");
        assertEquals(sizes.getDimen(R.id.dimen_cb_card_width), stack.getLayoutConfig().getItemWidth());
        assertEquals(sizes.getDimen(R.id.dimen_cb_card_height), stack.getLayoutConfig().getItemHeight(), 1);
        Rect onScreen = new Rect();
        assertTrue(list.getSelectedView().getGlobalVisibleRect(onScreen));
        assertEquals(list.getSelectedView().getWidth(), onScreen.width());
        assertEquals(list.getSelectedView().getHeight(), onScreen.height());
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

    /**
     * A tap while the list flings stops it on a card and is no tap on that card, whose menu stays
     * shut; the same tap on the card at rest opens its menu.
     */
    @Test
    public void tapDuringAFlingStopsItWithoutOpeningTheCard() {
        fling(+1);
        TestHost.pump(0);
        TestHost.pump(0);
        int x = list.getWidth() / 2;
        int y = centreY(list);
        drag(x, y, x, y, 0, false);
        assertTrue(TestHost.await(() -> list.getSelectedPosition() != -1 && isCentred(list.getSelectedView())));
        TestHost.pump(300);
        assertNull(activity.findViewById(R.id.stack_overlay_container));

        drag(x, y, x, y, 0, false);
        assertTrue(TestHost.await(() -> activity.findViewById(R.id.stack_overlay_container) != null));
    }

    /** A slow short drag snaps back to the card it started on; pulling past the last one springs back. */
    @Test
    public void shortDragSnapsBackAndTheEndSpringsBack() {
        int last = list.getAdapter().getCount() - 1;
        assertEquals(last, list.getSelectedPosition());
        int left = list.getSelectedView().getLeft();
        int x = list.getWidth() / 2;
        int y = centreY(list);
        drag(x - 25, y, x + 25, y, 10, true);
        assertTrue(cardLeftAtLift > left + 20);
        assertSettledOn(last);

        fling(-1);
        assertTrue(cardLeftAtLift < left - 20);
        assertSettledOn(last);
    }

    /**
     * Dragging the selected stack turns its cards (the model's cursor) one by one; a fling runs on
     * past the finger and stops at the first or the last card.
     */
    @Test
    public void stackDragTurnsCardsAndAFlingStopsAtTheEnds() {
        ConversationStack stack = (ConversationStack) list.getSelectedView().findViewById(R.id.conversation_item_stack);
        Cursor<Message> cards = stack.getConversationCursor();
        assertSame(activity.getDataModel().getSelectedConversation().getMessageCursor(), cards);
        int last = cards.getCurrentIndex();
        assertEquals(7, last);

        dragStack(stack, -1, 6);
        assertStackRestsOn(stack, last - 1);
        dragStack(stack, -3, 4);
        // it ran on past the three cards the finger went over
        assertTrue(cards.getCurrentIndex() < last - 1 - 3);
        dragStack(stack, -3, 4);
        assertStackRestsOn(stack, 0);
        dragStack(stack, 3, 4);
        dragStack(stack, 3, 4);
        assertStackRestsOn(stack, last);
    }

    /** A long press on the selected stack lays its delete button over the card; a tap beside it takes it away. */
    @Test
    public void aLongPressOnTheStackShowsItsDeleteButtonTillATapBeside() {
        View stack = list.getSelectedView().findViewById(R.id.conversation_item_stack);
        int[] at = new int[2];
        stack.getLocationInWindow(at);
        int x = at[0] + stack.getWidth() / 2;
        int y = at[1] + stack.getHeight() / 2;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(TestHost.await(() -> window.findViewById(R.id.delete_card_button) != null
                && window.findViewById(R.id.delete_card_button).isShown()));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestHost.pump(300);
        assertTrue(window.findViewById(R.id.delete_card_button).isShown());

        drag(5, y, 5, y, 0, false);
        assertTrue(TestHost.await(() -> window.findViewById(R.id.delete_card_button) == null));
        assertEquals(8, activity.getDataModel().getSelectedConversation().getMessages().size());
    }

    /** A vertical drag over the stack by whole cards (a quarter of its height each), centred on it, till it rests. */
    private void dragStack(ConversationStack stack, int cards, int steps) {
        int[] at = new int[2];
        stack.getLocationInWindow(at);
        int x = at[0] + stack.getWidth() / 2;
        int y = at[1] + stack.getHeight() / 2;
        int distance = cards * stack.getHeight() / 4;
        drag(x, y - distance / 2, x, y + distance / 2, steps, false);
        assertTrue(TestHost.await(() -> !stack.hasAnimation()));
    }

    private void assertStackRestsOn(ConversationStack stack, int index) {
        assertEquals(index, stack.getConversationCursor().getCurrentIndex());
        assertEquals(0f, stack.getScrollOffset(), 0f);
    }

    /** A tap on the selected conversation's title opens its editor; what is typed there becomes the title. */
    @Test
    public void tapOnTheTitleEditsIt() {
        EditableTextView title = (EditableTextView) list.getSelectedView().findViewById(R.id.conversation_item_label);
        assertEquals("Di", title.getText().toString());
        int[] at = new int[2];
        title.getLocationInWindow(at);
        int x = at[0] + title.getWidth() / 2;
        int y = at[1] + title.getHeight() / 2;
        drag(x, y, x, y, 0, false);
        assertTrue(TestHost.await(() -> popupEditor() != null));
        EditTextView edit = popupEditor();
        assertEquals("Di", edit.getText().toString());

        edit.setSelection(edit.length());
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(" and Ed".toCharArray())) {
            edit.dispatchKeyEvent(key);
        }
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(TestHost.await(() -> popupEditor() == null));
        assertEquals("Di and Ed", title.getText().toString());
        assertEquals("Di and Ed", activity.getDataModel().getSelectedConversation().getTitle());
    }

    /** A conversation replaced in the model's list reaches the browser's adapter as an update at its place. */
    @Test
    public void aReplacedConversationIsReportedAtItsPlace() {
        ObservableList<Conversation> conversations = activity.getDataModel().getConversations();
        List<String> seen = new ArrayList<>();
        list.getAdapter().registerDataSetObserver(new IndexedDataSetObserver() {
            @Override
            public void onChanged(int index, IndexedDataSetObservable.DataSetOperation operation) {
                seen.add(operation + " " + index);
            }
        });
        conversations.set(1, conversations.get(1));
        assertEquals(Arrays.asList("UPDATE 1"), seen);
    }

    /** A picture set twice on the same image view is counted once, so it is recycled once the view lets it go. */
    @Test
    public void aPictureSetTwiceIsRecycledWhenLetGo() {
        SmartImageView view = new SmartImageView(activity);
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(picture);
        view.setImageBitmap(picture);
        view.setImageBitmap(null);
        TestHost.pump(0);
        assertTrue(picture.isRecycled());
    }

    /** The title editor, while its popup window is shown. */
    private static EditTextView popupEditor() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View editor = windows.getRootView(name).findViewById(R.id.popup_window_edit_text);
            if (editor != null) {
                return (EditTextView) editor;
            }
        }
        return null;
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
        // The list starts with the home item, so its positions run one ahead of the conversations.
        assertSame(shown, activity.getDataModel().getConversations().get(position - 1));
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
        for (int i = 0; rest && i < 15; i++) {
            TestHost.pump(0);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        cardLeftAtLift = card == null ? 0 : card.getLeft();
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
