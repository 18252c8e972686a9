/*
 * Drives MainActivity under Robolectric against a local test server, dispatching transition and
 * action messages through the activity's dispatcher and checking which screen is shown after each
 * one. Every step goes through play or act. Each dispatches, waits until screen() reports the
 * expected name, and then waits until the last mode the listener recorded is no longer ANIMATION.
 * It then pumps the host once more and checks the screen again. The modes list is the shared
 * state: setUp registers it as a PerformanceManager listener, and the tests clear it before a step
 * whose modes they inspect.
 */
package com.renreria.bambooloop.animation.transition;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ViewFlipper;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.PerformanceManager;
import com.renreria.bambooloop.PerformanceMode;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.TransitionController;
import com.renreria.bambooloop.choosefriend.MoreViewFragment;
import com.renreria.bambooloop.creation.ChooseFriendHandler;
import com.renreria.bambooloop.data.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The transitions TransitionController plays, each from the screen the app plays it on to the
 * next screen, on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {

    /**
     * Returned by TestHost.start in setUp and stopped in tearDown after each test.
     */
    private LoopServer server;
    private MainActivity activity;
    /**
     * Stored contact with a card, picked as the recipient when the chooser messages name a friend.
     */
    private Contact al;
    /**
     * Every PerformanceMode the manager reports, in order; the step helpers read only its last
     * entry.
     */
    private final List<PerformanceMode> modes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server starts and the account, contact and card are stored before the activity is
        // built.
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        al = TestHost.storedContact("Al", "al-blid");
        TestHost.storedCard(al, "card-1", true, 1000L);
        // setup() takes the activity through its create, start and resume steps before the test
        // uses it.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        ((PerformanceManager) activity.getSystemService("com.renreria.bambooloop.PerformanceManager")).addListener(modes::add);
        // assertTrue fails setUp if await reports false because the browser page never became the
        // shown screen.
        assertTrue(TestHost.await(() -> "conversation_browser".equals(screen())));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The more menu slides in over the browser from its options button, and the back key slides it out again. */
    @Test
    public void fragmentTransitionGoesForthAndBack() {
        View browser = activity.findViewById(R.id.main_layout);
        View container = activity.findViewById(R.id.activity_fragment_container);
        // Pumps the host before clearing modes, so that modes recorded while the browser settles
        // are not counted.
        TestHost.pump(300);
        modes.clear();
        // Finds the options button by its text inside the browser and clicks it as a user would.
        TestHost.withText(activity.findViewById(R.id.conversation_browser), activity.getString(R.string.browser_options_button)).performClick();
        // Waiting for both the fragment and the NOTMAL mode means the slide has finished before
        // positions are checked.
        assertTrue(TestHost.await(() -> topFragment() instanceof MoreViewFragment && modes.contains(PerformanceMode.NOTMAL)));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, browser.getVisibility());
        // After the slide the browser sits one full width to the left; for a 480-wide browser, x
        // is -480.
        assertEquals(-browser.getWidth(), browser.getX(), 0f);
        // Exactly one ANIMATION is reported, then NOTMAL, with no other modes between them.
        assertEquals(List.of(PerformanceMode.ANIMATION, PerformanceMode.NOTMAL), modes);

        modes.clear();
        activity.onBackPressed();
        // A null top fragment means back has removed the fragment from the main container.
        assertTrue(TestHost.await(() -> topFragment() == null && modes.contains(PerformanceMode.NOTMAL)));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, browser.getVisibility());
        // The browser is back at x = 0, which screen() also requires before it reports a page
        // name.
        assertEquals(0f, browser.getX(), 0f);
        assertEquals("conversation_browser", screen());
        assertEquals(List.of(PerformanceMode.ANIMATION, PerformanceMode.NOTMAL), modes);
    }

    /** The menu, choose-a-friend and store screens open and close in the order their buttons play them. */
    @Test
    public void everyFragmentTransitionPlaysFromItsScreen() {
        // Chooser data: the action key set to the create-message id.
        Bundle toFriend = new Bundle();
        toFriend.putInt("contactActionKey", R.id.choose_a_friend_create_message);
        // A copy of toFriend plus an alias and two addresses, for the step that opens the address
        // details.
        Bundle addresses = new Bundle(toFriend);
        addresses.putString("friendAlias", "Bo");
        addresses.putStringArrayList("key_information_list", new ArrayList<>(List.of("bo@example.com", "bo@example.org")));
        Bundle pack = new Bundle();
        // The first paid pack's id, so the store details steps have a pack to show; get(0) throws
        // if no paid pack is listed.
        pack.putString("com.renreria.bambooloop.store.pack.id", activity.getStylePackManager().getPaid().get(0).getId());

        // Each step starts from the screen the previous one reached, so the order matters; the
        // walk goes down the menu tree and back to the browser.
        play(201, null, "MoreViewFragment");
        play(203, null, "StylusPromoFragment");
        play(204, null, "MoreViewFragment");
        play(205, null, "PreferencesFragment");
        play(207, null, "AccountFragment");
        play(209, null, "AccountPictureFragment");
        play(217, null, "AccountTakePictureFragment");
        play(218, null, "AccountPictureFragment");
        play(210, null, "AccountFragment");
        play(221, null, "AccountNameFragment");
        play(222, null, "AccountFragment");
        play(208, null, "PreferencesFragment");
        play(206, null, "MoreViewFragment");
        play(211, null, "ToolFragment");
        play(213, null, "PrivacyFragment");
        play(214, null, "ToolFragment");
        play(215, null, "TermsFragment");
        play(216, null, "ToolFragment");
        play(212, null, "MoreViewFragment");
        play(202, null, "conversation_browser");

        // Steps that go forward into the chooser pass toFriend, and steps that go back pass null.
        play(219, toFriend, "ChooseAFriendFragment");
        play(223, toFriend, "ChooseAFriendSourcesFragment");
        play(225, toFriend, "EnterEmailFragment");
        play(226, null, "ChooseAFriendSourcesFragment");
        play(227, toFriend, "ChooseAFriendAddressBookFragment");
        play(231, addresses, "AddressDetailsFragment");
        play(232, null, "ChooseAFriendAddressBookFragment");
        play(228, null, "ChooseAFriendSourcesFragment");
        // Enters the email screen a second time so that its other way back to the sources list is
        // also played.
        play(225, toFriend, "EnterEmailFragment");
        play(230, null, "ChooseAFriendSourcesFragment");
        play(224, null, "ChooseAFriendFragment");
        play(220, null, "conversation_browser");

        // The store steps start from the menu, so the menu is opened with the button, and the
        // store overlay must already be visible.
        TestHost.withText(activity.findViewById(R.id.conversation_browser), activity.getString(R.string.browser_options_button)).performClick();
        View store = activity.findViewById(R.id.store_overlay);
        assertTrue(TestHost.await(() -> "MoreViewFragment".equals(screen()) && store.getVisibility() == View.VISIBLE));
        // screen() reports the store only while the fragment container is hidden or empty, so
        // reaching this name shows the menu gave way to it.
        play(63, null, "store StoreGalleryFragment");
        play(301, pack, "store StoreDetailsFragment");
        play(302, null, "store StoreGalleryFragment");
        play(303, pack, "store StoreDetailsFragment");
        play(304, null, "store StoreGalleryFragment");
        play(64, null, "MoreViewFragment");
        play(202, null, "conversation_browser");
    }

    /**
     * Cards move between the browser, the style library, writing, photo, sending, store and
     * choose-a-friend screens, each step from the screen the app plays it on; the ways in start
     * from the browser's own card actions, as its stack menu or add button sends them.
     */
    @Test
    public void everyCardTransitionPlaysFromItsScreen() {
        // Blank 240 by 168 ARGB bitmap passed as the data of each card step.
        Bitmap card = Bitmap.createBitmap(240, 168, Bitmap.Config.ARGB_8888);
        Bundle toFriend = new Bundle();
        toFriend.putInt("contactActionKey", R.id.choose_a_friend_create_message);

        // Each card path starts from a browser action message, as the stack menu sends it, rather
        // than from a transition id.
        act(card(R.id.conv_stack_new_blank_message), "creation_mode_style_library");
        play(11, card, "writing");
        play(32, card, "creation_mode_style_library");
        play(12, card, "creation_mode_photo");
        play(21, card, "creation_mode_style_library");
        play(13, card, "sending_card");
        play(50, card, "creation_mode_style_library");
        play(11, card, "writing");
        play(31, card, "sending_card");
        play(50, card, "writing");
        play(33, card, "conversation_browser");

        act(card(R.id.conv_stack_new_message), "creation_mode_style_library");
        play(61, null, "store StoreGalleryFragment");
        // This step's data is Boolean true rather than a card.
        play(62, true, "creation_mode_style_library");
        play(3, card, "conversation_browser");

        // Forwarding leads to the chooser, and picking Al with the change-recipient action moves
        // on to sending.
        act(card(R.id.conv_stack_forward_message), "ChooseAFriendFragment");
        act(ChooseFriendHandler.createChooseFriendMessage(R.id.choose_a_friend_change_recipient, al), "sending_card");
        play(43, card, "conversation_browser");

        act(card(R.id.conv_stack_reply_message), "creation_mode_style_library");
        play(13, card, "sending_card");
        play(44, card, "conversation_browser");

        // The chooser is opened by transition, then picking Al with create-message leads into the
        // style library.
        play(219, toFriend, "ChooseAFriendFragment");
        act(ChooseFriendHandler.createChooseFriendMessage(R.id.choose_a_friend_create_message, al), "creation_mode_style_library");
        play(14, card, "conversation_browser");
        play(52, null, "creation_mode_style_library");
        play(3, card, "conversation_browser");
        play(51, null, "conversation_browser");
    }

    /**
     * Builds an action message with what = 11 and the stack action in arg1, the form act()
     * dispatches.
     */
    private static Message card(int action) {
        Message message = new Message();
        message.what = 11;
        message.arg1 = action;
        return message;
    }

    /** An action message of the app's, as its buttons and menus send it, and the screen it leads to. */
    private void act(Message action, String next) {
        activity.getDispatcher().dispatchMessage(action);
        // The failure text names the action, the expected screen and the screen actually shown.
        assertTrue(action + " to " + next + ", not " + screen(), TestHost.await(() -> next.equals(screen())));
        // The screen can match while the animation is still running, so this also waits until the
        // last recorded mode is no longer ANIMATION.
        assertTrue(TestHost.await(() -> modes.get(modes.size() - 1) != PerformanceMode.ANIMATION));
        TestHost.pump(300);
        // Checked again after the pump, so a step that moves on past next fails here.
        assertEquals(next, screen());
    }

    /**
     * Plays a transition as the app asks for one, through the dispatcher, and waits for its screen
     * and its end: the controller has left its animation mode.
     */
    private void play(int id, Object data, String next) {
        // The data here may be null, a Bundle, a Bitmap or Boolean true, depending on the step.
        activity.getDispatcher().dispatchMessage(TransitionController.createTransitionMessage(id, activity, data));
        assertTrue(id + " to " + next + ", not " + screen(), TestHost.await(() -> next.equals(screen())));
        assertTrue(id + " ends", TestHost.await(() -> modes.get(modes.size() - 1) != PerformanceMode.ANIMATION));
        TestHost.pump(300);
        assertEquals(id + " to " + next, next, screen());
    }

    /**
     * The fragment in the main container, or null when none is attached there.
     */
    private Fragment topFragment() {
        return activity.getFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    /**
     * What the user sees: the fragment over the main screen, the open store, the writing screen,
     * the page the main flipper shows in place, or nothing.
     */
    private String screen() {
        Fragment top = topFragment();
        // A fragment still attached behind a hidden container is not counted as shown.
        if (top != null && activity.findViewById(R.id.activity_fragment_container).getVisibility() == View.VISIBLE) {
            return top.getClass().getSimpleName();
        }
        View store = activity.findViewById(R.id.store_overlay);
        // The store counts only once it has fully slid in to x = 0; an empty store container gives
        // "store null".
        if (store.getVisibility() == View.VISIBLE && store.getX() == 0) {
            Fragment shown = activity.getFragmentManager().findFragmentById(R.id.store_fragment_container);
            return "store " + (shown == null ? null : shown.getClass().getSimpleName());
        }
        if (activity.findViewById(R.id.creation_mode).getVisibility() == View.VISIBLE) {
            return "writing";
        }
        ViewFlipper pages = (ViewFlipper) activity.findViewById(R.id.main_layout);
        // Any offset means the flipper is mid-slide or pushed aside, so it is reported as nothing
        // rather than as a page.
        if (pages.getVisibility() != View.VISIBLE || pages.getX() != 0 || pages.getY() != 0) {
            return "nothing";
        }
        // The page name is the resource entry name of the current child's id, for example
        // conversation_browser.
        return activity.getResources().getResourceEntryName(pages.getCurrentView().getId());
    }
}
