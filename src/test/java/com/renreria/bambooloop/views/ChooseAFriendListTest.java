/*
 * Stores twelve contacts for a signed-up user, opens the main screen, then sends the activity's
 * dispatcher a message carrying the home screen's select-contact id so that the choose-a-friend
 * fragment appears. The single test reads every row straight from the list's adapter, flings the
 * list to its end with a synthetic swipe and taps the last row. Each step waits with
 * TestHost.await, because the fragment, list and data model update asynchronously.
 */
package com.renreria.bambooloop.views;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.choosefriend.ChooseAFriendFragment;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The choose-a-friend list as the home menu's "new card to a friend" opens it: rows, fling, tap. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAFriendListTest {

    /**
     * The names are unsorted, with "Zed" first and a lower-case "bob", so only a case-insensitive
     * sort matches the list. There are enough of them that the list cannot show every row before
     * the fling.
     */
    private static final String[] FRIENDS = {"Zed", "bob", "Al", "Cy", "Di", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jo", "Kim"};

    private LoopServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        for (String name : FRIENDS) {
            // Contacts go into storage before the activity is built, so the list loads them at
            // startup.
            TestHost.storedContact(name, name + "-blid");
        }
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        TestHost.pump(500);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The list shows the user's own stack, the new-contact row and the friends sorted by name, each row with
     * its name and picture; a fling brings the last friend up, and a tap on it addresses the new
     * card and closes the list.
     */
    @Test
    public void friendsShowSortedScrollAndATapChoosesOne() {
        Message select = new Message();
        select.what = 11;
        select.arg1 = R.id.home_screen_select_contact;
        activity.getDispatcher().dispatchMessage(select);
        assertTrue(TestHost.await(() -> activity.getFragmentManager().findFragmentById(R.id.activity_fragment_container) instanceof ChooseAFriendFragment));
        ListView list = (ListView) activity.getWindow().getDecorView().findViewWithTag(activity.getString(R.string.tag_choose_a_friend_content_view));
        // Three rows besides the friends, so 3 + 12 = 15 rows in all.
        assertTrue(TestHost.await(() -> list.getAdapter().getCount() == 3 + FRIENDS.length && list.getChildCount() > 0));

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse; only ChooseAFriendListItemView rows
            // are named, and they begin with "My Stack" and one more row, hence the sublist from
            // index 2.
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof ChooseAFriendListItemView) {
                names.add(((TextView) row.findViewById(R.id.list_item_text)).getText().toString());
                assertNotNull(((ImageView) row.findViewById(R.id.list_item_left_image)).getDrawable());
            }
        }
        List<String> sorted = new ArrayList<>(Arrays.asList(FRIENDS));
        // A case-insensitive order puts "bob" between "Al" and "Cy"; plain String order would put
        // it after "Zed".
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals("My Stack", names.get(0));
        assertEquals(sorted, names.subList(2, names.size()));
        assertEquals(0, list.getFirstVisiblePosition());
        assertTrue(list.getLastVisiblePosition() < list.getAdapter().getCount() - 1);

        int[] at = new int[2];
        list.getLocationInWindow(at);
        int x = at[0] + list.getWidth() / 2;
        // The swipe runs from 20 px above the list's bottom to 20 px below its top in only four
        // frames, so it is fast enough to fling.
        swipe(x, at[1] + list.getHeight() - 20, x, at[1] + 20, 4);
        assertTrue(TestHost.await(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1));

        // Once the last adapter row is visible, the last child is "Zed", the last name in sorted
        // order.
        View zed = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Zed", ((TextView) zed.findViewById(R.id.list_item_text)).getText().toString());
        zed.getLocationInWindow(at);
        // Zero steps means the finger goes down and up at the row's centre: a tap.
        swipe(at[0] + zed.getWidth() / 2, at[1] + zed.getHeight() / 2, at[0] + zed.getWidth() / 2, at[1] + zed.getHeight() / 2, 0);
        assertTrue(TestHost.await(() -> activity.getFragmentManager().findFragmentById(R.id.activity_fragment_container) == null));
        assertEquals("Zed", activity.getDataModel().getCurrentMessage().getTarget().toString());
    }

    /** A finger through the window from one point to another, one frame per step. */
    private void swipe(int x0, int y0, int x1, int y1, int steps) {
        // Nothing is pumped here; callers await the result they expect.
        TestHost.swipeInWindow(activity.getWindow().getDecorView(), x0, y0, x1, y1, steps);
    }
}
