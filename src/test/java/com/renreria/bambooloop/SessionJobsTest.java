/*
 * Tests, against the in-process server, that a signed-up user's main screen sends its push
 * registration id. A request made after the server expires tokens signs in again silently and
 * succeeds with a new stored token. When that sign-in is refused, the request still answers its
 * listener with false. Each test signs up, starts MainActivity through the launcher, and waits for
 * the first registration before changing anything, so later checks are not raced by it.
 */
package com.renreria.bambooloop;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.rest.RestRequestManager;
import com.renreria.bambooloop.signup.auth.AccountManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 and 6 in MainActivity: push registration, and the silent re-sign-in on a 401. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    /**
     * A fresh server per test: started in setUp, stopped in tearDown.
     */
    private LoopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sessionStartSendsPushRegistration() {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        startMain();
        // The registration reaches the server asynchronously after the main screen starts; await
        // pumps the main looper for up to thirty seconds.
        assertTrue(TestHost.await(() -> server.registrationId("ann@example.com") != null));
        assertEquals(GCMRegistrar.getRegistrationId(TestHost.app()), server.registrationId("ann@example.com"));
    }

    @Test
    public void expiredTokenIsRenewedSilentlyAndTheRequestRetried() {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        MainActivity main = startMain();
        assertTrue(TestHost.await(() -> server.registrationId("ann@example.com") != null));
        AccountManager accounts = AccountManager.get(TestHost.app());
        Account account = UserPreferences.getInstance(TestHost.app()).getAccount();
        // Read before the tokens expire, so that a renewed token can be told apart.
        String oldToken = accounts.getPassword(account);

        server.expireTokens();
        // Success shows the request was retried after the app signed in again.
        assertTrue(sendNewRegistrationId(main));
        assertEquals("new-id", server.registrationId("ann@example.com"));
        // The renewed token replaced the account password.
        assertNotEquals(oldToken, accounts.getPassword(account));
    }

    @Test
    public void requestWhoseSilentSignInIsRefusedStillAnswersItsListener() {
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        MainActivity main = startMain();
        assertTrue(TestHost.await(() -> server.registrationId("ann@example.com") != null));
        // Ann resets her password on another device: the hash this one keeps no longer signs in.
        resetPasswordElsewhere("ann@example.com", "newpass1");

        server.expireTokens();
        // The listener is still called, with false, rather than never.
        assertFalse(sendNewRegistrationId(main));
        // The server keeps the id from the first registration.
        assertNotEquals("new-id", server.registrationId("ann@example.com"));
    }

    /** Sends the push registration id "new-id" through the REST queue; returns whether it succeeded. */
    private Boolean sendNewRegistrationId(MainActivity main) {
        // Null means no answer yet, so await can tell a missing answer from a false one.
        final Boolean[] ok = new Boolean[1];
        // The request goes through the activity's dispatcher, the same queue the app's own REST
        // requests use.
        main.getDispatcher().dispatchMessage(RestRequestManager.createRequestMessage(R.id.rest_send_gcm_token, "new-id",
                (result, success) -> ok[0] = success));
        assertTrue(TestHost.await(() -> ok[0] != null));
        return ok[0];
    }

    private void resetPasswordElsewhere(String email, String password) {
        final Bundle[] answer = new Bundle[1];
        // Held until the answer comes: the request's callback keeps the manager only weakly.
        AccountManager2 other = new AccountManager2(TestHost.app());
        // The reset code is read from the server only after checkUpdatePassword has answered.
        other.checkUpdatePassword(email, bundle -> answer[0] = bundle, null);
        assertTrue(TestHost.await(() -> answer[0] != null));
        // Cleared so that the next await waits for the second answer instead of passing on the
        // first.
        answer[0] = null;
        other.updatePassword(email, server.resetCode(email), password, bundle -> answer[0] = bundle, null);
        assertTrue(TestHost.await(() -> answer[0] != null));
        java.lang.ref.Reference.reachabilityFence(other);
    }

    private MainActivity startMain() {
        // The launcher starts MainActivity because an account exists; its intent is reused so the
        // main screen gets the launcher's extras.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
