/*
 * Tests how RestRequestManager handles failures, each run against a fresh LoopServer and a
 * MainActivity for Ann. server.timeOut makes an endpoint time out, a lost network is simulated by
 * clearing the shadow ConnectivityManager's active network and broadcasting CONNECTIVITY_ACTION,
 * and a refusal is provoked by Ann reporting her own like as received. send here returns its
 * answer array without waiting, so each test chooses between awaiting an answer and pumping to
 * show none came.
 */
package com.renreria.bambooloop.rest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.Contact;
import com.renreria.bambooloop.data.Message;
import com.renreria.bambooloop.data.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How RestRequestManager answers a timeout, a lost connection and a refusal. */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorsTest {

    private LoopServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        Intent intent = new Intent(TestHost.app(), MainActivity.class).putExtra("lp_just_regged", false);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        host = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void timeoutIsRetriedAtMostThreeTimes() {
        // With a count of 4 on this endpoint the delete ends with success false; with 3, in the
        // second half, it succeeds.
        server.timeOut("DELETE /api/messages", 4);
        Object[] failed = send(R.id.rest_deleteMessage, toMyStack());
        assertTrue(TestHost.await(() -> failed[1] != null));
        // The autoboxed false equals Boolean.FALSE, so this checks for a failure answer rather
        // than merely any answer.
        assertEquals(false, failed[1]);

        server.timeOut("DELETE /api/messages", 3);
        // A new message is built for the second round, so the success check cannot match the
        // message from the failed round.
        Message message = toMyStack();
        Object[] deleted = send(R.id.rest_deleteMessage, message);
        assertTrue(TestHost.await(() -> deleted[1] != null));
        assertSame(message, deleted[0]);
    }

    @Test
    public void requestsWaitOfflineAndGoOutOnReconnect() {
        ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored for the reconnect.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the request is dispatched, so the
        // request is made while already offline.
        shadowOf(Looper.getMainLooper()).idle();
        Message message = toMyStack();
        Object[] deleted = send(R.id.rest_deleteMessage, message);
        // After 500 of pumping the listener still has no answer: the request is held back, not
        // failed.
        TestHost.pump(500);
        assertNull(deleted[1]);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Restoring the network and broadcasting again lets the held request go out; it completes
        // with the same message.
        assertTrue(TestHost.await(() -> deleted[1] != null));
        assertSame(message, deleted[0]);
    }

    @Test
    public void forbiddenRequestShowsAnAlertAndNoAnswer() {
        // Ann likes a card of Bob's, then reports that like as received, which only Bob may do.
        Bundle bob = TestHost.signUpOnServer("bob@example.com", "secret2", "Bob");
        // The contact carries only Bob's BLID and has no local id.
        Message card = Message.toContact(new Contact(
                bob.getBundle(UserPreferences.BUNDLE_KEY_USER_DATA).getString(UserPreferences.USER_DATA_BLID)));
        Object[] liked = send(R.id.rest_sendFeedback, card);
        // Only waits for some answer; whether the like succeeded is not checked.
        assertTrue(TestHost.await(() -> liked[1] != null));

        Object[] reported = send(R.id.rest_feedbackReceivedReport, card);
        // The refusal shows up as an alert carrying the unauthorized_access text.
        assertTrue(TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.unauthorized_access), shadowOf(alert).getMessage().toString());
        // Even after more pumping, the listener has had no answer, success or failure.
        TestHost.pump(300);
        assertNull(reported[1]);
    }

    /** A message on the user's own stack, which the server deletes for its owner. */
    private Message toMyStack() {
        // get(0) needs the data model to list at least one message target; an empty list throws
        // here.
        return Message.toContact(host.getDataModel().getMessageTargets().get(0));
    }

    /** Dispatches a REST request message; the array gets the listener's result and success flag. */
    private Object[] send(int action, Object payload) {
        // Both slots stay null until the listener runs; callers poll slot 1 for the success flag.
        final Object[] answer = new Object[2];
        host.getDispatcher().dispatchMessage(RestRequestManager.createRequestMessage(action, payload,
                (result, success) -> {
                    answer[0] = result;
                    answer[1] = success;
                }));
        return answer;
    }
}
