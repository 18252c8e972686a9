package com.renreria.bambooloop.choosefriend;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.imageloading.FileUriResolver;
import com.renreria.bambooloop.views.TextInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: contacts added from the friend chooser by a typed e-mail, from the address book and
 * from Facebook, through the server (PUT /api/graph), and the contacts the server suggests and
 * syncs. Job 14: a card sent to an inactive contact invites them by e-mail or by a Facebook app
 * request.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    private LoopServer server;
    private MainActivity main;
    private TestHost.Peer bruno;
    private TestHost.Peer dora;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        // Bruno is in the device's address book; Dora is not.
        bruno = TestHost.Peer.signUp("bruno.okafor@example.com", "Bruno");
        dora = TestHost.Peer.signUp("dora@example.com", "Dora");
        TestHost.signUp("ann@example.com", "secret1", "Ann");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The chooser lists the user, the new-contact row and Bruno, suggested from the address book; Dora is added by e-mail. */
    @Test
    public void aTypedEmailAddsTheContactAfterAMalformedOne() {
        openChooser();
        assertEquals(4, rows().size());
        assertEquals("Bruno Okafor", rows().get(3));
        Contact suggested = contact("Bruno Okafor");
        assertEquals(bruno.blid, suggested.getBLID());

        item(1, ChooseAFriendSourcesFragment.class);
        item(2, EnterEmailFragment.class);
        TextInputView email = (TextInputView) screen().getView().findViewWithTag(main.getString(R.string.tag_input_view));
        // The screen focuses the field for typing once it has come in.
        assertTrue(TestHost.await(() -> email.hasFocus()));
        type(email, "dora@example");
        TestHost.pump(100);
        assertTrue(screen() instanceof EnterEmailFragment);
        assertEquals(main.getString(R.string.sign_up_with_email_error_invalid_email), email.getText().toString());

        type(email, "dora@example.com");
        Contact added = newCardTarget();
        assertEquals(dora.blid, added.getBLID());
        assertEquals("dora@example.com", added.getEmail());
        assertTrue(main.getDataModel().getContacts().contains(added));
    }

    /** A contact picked from the address book who has no account yet is added as an inactive contact. */
    @Test
    public void anAddressBookContactIsAdded() {
        openChooser();
        item(1, ChooseAFriendSourcesFragment.class);
        item(1, ChooseAFriendAddressBookFragment.class);
        assertTrue(TestHost.await(() -> rows().toString().equals("[Ada Lindqvist, Bruno Okafor, Chiara Rossi]")));

        listView().performItemClick(listView().getChildAt(0), 0, 0);
        Contact added = newCardTarget();
        assertEquals("Ada Lindqvist", added.getDisplayName());
        assertEquals("ada.lindqvist@example.com", added.getEmail());
        assertNull(added.getBLID());
        assertTrue(added.isInactive());
    }

    /** With no Facebook user on the device, the login ends cancelled: the sources stay, ready for another try. */
    @Test
    public void facebookFriendsEndWithNoFacebookUser() {
        openChooser();
        item(1, ChooseAFriendSourcesFragment.class);
        Fragment sources = screen();
        ShadowActivity shadow = shadowOf(main);
        for (int attempt = 0; attempt < 2; attempt++) {
            listView().performItemClick(listView().getChildAt(0), 0, 0);
            ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
            assertTrue("Facebook login started", TestHost.await(() -> login[0] != null || (login[0] = shadow.getNextStartedActivityForResult()) != null));
            shadow.receiveResult(login[0].intent, Activity.RESULT_CANCELED, null);
            TestHost.pump(100);
            assertTrue(screen() == sources && sources.isResumed());
        }
    }

    /** An inactive contact who then signs up becomes active with the sync that the server's push starts. */
    @Test
    public void anInactiveContactWhoSignsUpTurnsActiveOnTheSync() throws Exception {
        openChooser();
        item(1, ChooseAFriendSourcesFragment.class);
        item(1, ChooseAFriendAddressBookFragment.class);
        assertTrue(TestHost.await(() -> listView().getChildCount() == 3));
        listView().performItemClick(listView().getChildAt(0), 0, 0);
        Contact ada = newCardTarget();
        assertTrue(ada.isInactive());

        TestHost.Peer adaSignsUp = TestHost.Peer.signUp("ada.lindqvist@example.com", "Ada");
        assertEquals(1, TestHost.deliverPushes(server, GCMRegistrar.getRegistrationId(main)));
        assertTrue(TestHost.await(() -> adaSignsUp.blid.equals(ada.getBLID())));
        assertFalse(ada.isInactive());
    }

    /** Job 14: after a card is sent to an inactive contact, an e-mail invites them with the card attached. */
    @Test
    public void aCardSentToAnInactiveContactInvitesThemByEmail() throws Exception {
        openChooser();
        item(1, ChooseAFriendSourcesFragment.class);
        item(1, ChooseAFriendAddressBookFragment.class);
        assertTrue(TestHost.await(() -> listView().getChildCount() == 3));
        listView().performItemClick(listView().getChildAt(0), 0, 0);
        Contact ada = newCardTarget();
        Intent invitation = sendCurrentCard().getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_SEND, invitation.getAction());
        assertEquals("text/html", invitation.getType());
        assertEquals("[ada.lindqvist@example.com]", Arrays.toString(invitation.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals(main.getString(R.string.email_invitation_subject), invitation.getStringExtra(Intent.EXTRA_SUBJECT));
        File attached = new File(((Uri) invitation.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        File card = new File(((FileUriResolver) main.getSystemService("loop_path_resolver"))
                .uriToPath(main.getDataModel().getSelectedConversation().getMessageCursor().getCurrent().getSnapshotUri()));
        assertTrue(attached.length() > 0);
        assertEquals(card.length(), attached.length());
        assertEquals("Ada Lindqvist", main.getDataModel().getSelectedConversation().getTitle());
    }

    /**
     * Job 14: a card sent to an inactive Facebook contact (stored as the Facebook friends screen
     * leaves one) asks for an app request, which ends at the Facebook login without a user.
     */
    @Test
    public void aCardSentToAnInactiveFacebookContactAsksForAnAppRequest() {
        Contact carla = new Contact();
        carla.setName("Carla");
        carla.setFbId("100200300");
        carla.setLinkingInfo("100200300");
        carla.setInactive(true);
        TestHost.store().insertNewContact(carla);
        openChooser();
        int row = rows().indexOf("Carla");
        assertTrue(row > 2);
        listView().performItemClick(listView().getChildAt(row), row, 0);
        assertEquals("100200300", newCardTarget().getFbId());

        Intent login = sendCurrentCard();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        TestHost.pump(100);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the main screen as the launcher does, then the loop button's "new card to a friend". */
    private void openChooser() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lp_just_regged", false)).setup().get();
        View loop = TestHost.withText(main.getWindow().getDecorView(), main.getString(R.string.browser_loop_button));
        assertTrue(TestHost.await(() -> loop.isShown() && !GCMRegistrar.getRegistrationId(main).isEmpty()));
        loop.performClick();
        TestHost.choose("New card to a friend");
        assertTrue(TestHost.await(() -> screen() instanceof ChooseAFriendFragment && screen().isResumed()
                && ((ChooseAFriendFragment) screen()).contactsLoaded && listView().getChildCount() == listView().getCount()));
    }

    private Fragment screen() {
        return main.getFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    private ListView listView() {
        return (ListView) screen().getView().findViewWithTag(main.getString(R.string.tag_choose_a_friend_content_view));
    }

    /** The texts of the rows shown (a divider row has none). */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < listView().getChildCount(); i++) {
            rows.add(texts(listView().getChildAt(i)).trim());
        }
        return rows;
    }

    /** Taps the row at this position and waits for the screen it leads to. */
    private void item(int position, Class<? extends Fragment> next) {
        ListView list = listView();
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        assertTrue(TestHost.await(() -> next.isInstance(screen()) && screen().isResumed()));
    }

    /**
     * Sends the card being written, as its send button does once the card has a picture (here the
     * card's picture stands for the writing), and returns what the app starts after the send.
     */
    private Intent sendCurrentCard() {
        Bitmap picture = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        main.getDataModel().getCurrentMessage().setSnapshot(picture);
        android.os.Message send = new android.os.Message();
        send.what = 12;
        send.arg1 = R.id.creation_mode_save_and_send_message;
        main.getDispatcher().dispatchMessage(send);
        Intent[] started = new Intent[1];
        assertTrue(TestHost.await(() -> started[0] != null || (started[0] = shadowOf(main).getNextStartedActivity()) != null));
        return started[0];
    }

    /** The chooser's screens leave, and a new card to the chosen contact is being written. */
    private Contact newCardTarget() {
        assertTrue(TestHost.await(() -> main.getDataModel().getCurrentMessage() != null && screen() == null));
        Message card = main.getDataModel().getCurrentMessage();
        return (Contact) card.getTarget();
    }

    private Contact contact(String name) {
        for (Contact contact : main.getDataModel().getContacts()) {
            if (name.equals(contact.getDisplayName())) {
                return contact;
            }
        }
        throw new AssertionError("no contact " + name);
    }

    /** Taps the field, types the text into it and presses Done, as the keyboard does. */
    private static void type(TextInputView field, String text) {
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
