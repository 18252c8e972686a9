/*
 * Drives SignUpActivity through TestHost against a fresh LoopServer for each test. Each flow opens
 * the sign-up screen and clicks through to the terms for e-mail or Facebook, then moves between
 * screens with click, which waits for a view of the next screen to appear. Field rules are read
 * back from a TextInputView's text, which the tests expect to hold the rule's message after bad
 * input. Success paths end in assertSignedIn, which checks the MainActivity intent and the device
 * account, then builds that activity and waits for its push registration on the server. Failure
 * paths end in assertAlert, which dismisses the alert and clears the shadow dialog record.
 */
package com.renreria.bambooloop.signup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.renreria.bambooloop.MainActivity;
import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.data.UserPreferences;
import com.renreria.bambooloop.views.TextInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import loopserver.LoopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 to 5 from the sign-up screen (e-mail sign-up, sign-in, password reset, Facebook sign-up),
 * then the field rules and the failure alerts they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    private LoopServer server;
    /**
     * Set by openTerms; every helper that finds views needs it, so each test opens the screen
     * first, directly or through openEmailSignUp or openSignIn.
     */
    private SignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void emailSignUpEndsInMainActivity() {
        openEmailSignUp();
        type(R.id.sign_up_with_email_email, "ann@example.com");
        type(R.id.sign_up_with_email_password, "secret1");
        // Clearing the name makes the field show the enter-name message, and submit stays disabled
        // while any field holds an error.
        type(R.id.sign_up_with_email_name, "");
        assertEquals(activity.getString(R.string.sign_up_with_email_alert_enter_name), text(R.id.sign_up_with_email_name));
        assertFalse(submit().isEnabled());

        type(R.id.sign_up_with_email_name, "Ann");
        submit().performClick();
        // A finished e-mail sign-up must start MainActivity with the "lp_just_regged" extra set to
        // true.
        assertSignedIn("ann@example.com", "lp_just_regged");
    }

    @Test
    public void signInAfterAWrongPasswordEndsInMainActivity() {
        // The user exists only on the server, so signing in is the first time the device hears of
        // the account.
        serverUser("ann@example.com", "secret1");
        openSignIn();
        type(R.id.login_fragment_password, "wrong-one");
        submit().performClick();
        assertAlert(R.string.sign_up_with_email_error_invalid_password);
        // A wrong password must leave no account on the device.
        assertNull(UserPreferences.getInstance(activity).getAccount());

        type(R.id.login_fragment_password, "secret1");
        submit().performClick();
        assertSignedIn("ann@example.com", "lp_just_signed_in");
    }

    @Test
    public void passwordResetEndsInMainActivity() {
        serverUser("ann@example.com", "secret1");
        openSignIn();
        // The forgotten-password button leads to a screen that asks for the e-mail address.
        click(R.id.sign_up_login_forgotton_password_button, R.id.forgotten_password_email);
        type(R.id.forgotten_password_email, "ann@example.com");
        submit().performClick();
        // After the e-mail is sent, the update screen appears with that address already filled in.
        assertTrue(TestHost.await(() -> activity.findViewById(R.id.update_password_email) != null));
        assertEquals("ann@example.com", text(R.id.update_password_email));

        // resetCode reads back the code the server issued for this address, so the test types the
        // real code.
        type(R.id.forgotten_password_code_input, server.resetCode("ann@example.com"));
        type(R.id.forgotten_password_newpassword_input, "newpass1");
        submit().performClick();
        // A null flag skips the extra check, because only the account and registration are checked
        // for a reset.
        assertSignedIn("ann@example.com", null);
    }

    @Test
    public void facebookSignUpEndsInTheLoginsCancel() {
        openTerms(R.id.fb_sign_up_button);
        submit().performClick();
        // Submitting the Facebook terms starts LoginActivity for a result; submit stays disabled
        // while that is pending.
        assertTrue(TestHost.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(submit().isEnabled());

        // A cancelled login re-enables submit and must show no alert and create no account.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(TestHost.await(() -> submit().isEnabled()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(UserPreferences.getInstance(activity).getAccount());
    }

    /** On a wide screen the terms and the privacy statement fit whole: they show whole. */
    @Test
    @Config(qualifiers = "w2000dp-h1200dp")
    public void privacyStatementShowsWholeOnAWideScreen() {
        openTerms(R.id.email_sign_up_button);
        click(R.id.sign_up_terms_privacy_button, R.id.sign_up_privacy_text_view);
        String statement = activity.getString(R.string.privacy_statement);
        TextView privacy = (TextView) activity.findViewById(R.id.sign_up_privacy_text_view);
        // contentEquals compares the TextView's CharSequence with the whole statement, so
        // truncated text never passes and the wait fails.
        assertTrue(TestHost.await(() -> statement.contentEquals(privacy.getText())));
    }

    @Test
    public void fieldsShowTheRuleTheyBreak() {
        serverUser("ann@example.com", "secret1");
        openEmailSignUp();
        assertRejected(R.id.sign_up_with_email_name, "Ann!", R.string.sign_up_with_email_error_special_characters_not_allowed);
        // "Ann Abigail Annabella" is 21 characters, one over the 20 allowed; "Ann!" breaks the
        // rule on special characters instead.
        assertRejected(R.id.sign_up_with_email_name, "Ann Abigail Annabella", R.string.sign_up_with_email_error_more_than_20_chars);
        assertRejected(R.id.sign_up_with_email_email, "ann.example.com", R.string.sign_up_with_email_error_invalid_email);
        assertRejected(R.id.sign_up_with_email_email, "ann@example.com", R.string.sign_up_with_email_error_email_already_registered);
        assertRejected(R.id.sign_up_with_email_password, "12345", R.string.sign_up_with_email_error_password_character_count);
        assertFalse(submit().isEnabled());

        click(R.id.sign_up_sign_up_already_signed_up, R.id.login_fragment_email);
        // The sign-in screen rejects an address the server has no user for.
        assertRejected(R.id.login_fragment_email, "bob@example.com", R.string.sign_up_with_email_error_no_user_with_this_email);
    }

    @Test
    public void failedAccountActionsShowTheirAlerts() {
        openEmailSignUp();
        type(R.id.sign_up_with_email_name, "Ann");
        type(R.id.sign_up_with_email_email, "ann@example.com");
        type(R.id.sign_up_with_email_password, "secret1");
        // The user is created only after all fields were typed, so every field passes its checks
        // and the refusal comes on submit, as the operation-failed alert.
        serverUser("ann@example.com", "secret1");
        submit().performClick();
        assertAlert(R.string.sign_up_with_email_error_operation_failed);

        click(R.id.sign_up_sign_up_already_signed_up, R.id.login_fragment_email);
        type(R.id.login_fragment_email, "ann@example.com");
        click(R.id.sign_up_login_forgotton_password_button, R.id.forgotten_password_email);
        type(R.id.forgotten_password_email, "ann@example.com");
        submit().performClick();
        assertTrue(TestHost.await(() -> activity.findViewById(R.id.forgotten_password_code_input) != null));
        // "12-34" breaks the code's field rule and is rejected as soon as it is typed.
        assertRejected(R.id.forgotten_password_code_input, "12-34", R.string.sign_up_with_email_error_invalid_code);
        // "abc123" passes the field rule but is not the code the server issued, so the same
        // message comes back as an alert on submit.
        type(R.id.forgotten_password_code_input, "abc123");
        type(R.id.forgotten_password_newpassword_input, "newpass1");
        submit().performClick();
        assertAlert(R.string.sign_up_with_email_error_invalid_code);

        // With the server stopped, the same submit ends in the no-connection alert, and no account
        // is created.
        server.stop();
        submit().performClick();
        assertAlert(R.string.notifications_error_no_connection);
        assertNull(UserPreferences.getInstance(activity).getAccount());
    }

    /** The sign-up screen as the launcher opens it: its entry screen, then the terms for one mode. */
    private void openTerms(int entryButton) {
        activity = TestHost.openSignUpScreen();
        assertTrue(TestHost.await(() -> activity.findViewById(entryButton) != null));
        click(entryButton, R.id.sign_up_terms_text_view);
    }

    private void openEmailSignUp() {
        openTerms(R.id.email_sign_up_button);
        submit().performClick();
        assertTrue(TestHost.await(() -> activity.findViewById(R.id.sign_up_with_email_name) != null));
    }

    private void openSignIn() {
        openEmailSignUp();
        click(R.id.sign_up_sign_up_already_signed_up, R.id.login_fragment_email);
        type(R.id.login_fragment_email, "ann@example.com");
    }

    /** Clicks the view and waits for the next screen to show the given view. */
    private void click(int id, int next) {
        // findViewById returns null if the view is not on the current screen, and performClick
        // then throws.
        activity.findViewById(id).performClick();
        assertTrue(TestHost.await(() -> activity.findViewById(next) != null));
    }

    /** A user the server knows, with no account on the device. */
    private void serverUser(String email, String password) {
        TestHost.signUpOnServer(email, password, "Ann");
    }

    private void type(int id, String text) {
        TestHost.type(activity, id, text);
    }

    private String text(int id) {
        return ((TextInputView) activity.findViewById(id)).getText().toString();
    }

    private View submit() {
        return TestHost.submitButton(activity);
    }

    private void assertRejected(int id, String text, int message) {
        type(id, text);
        // The field must now show the rule's message in place of the typed text.
        assertEquals(activity.getString(message), text(id));
    }

    /** The alert shows the message; it is dismissed, and the form can be sent again. */
    private void assertAlert(int message) {
        assertTrue(TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(message), shadowOf(alert).getMessage());
        alert.dismiss();
        // Clearing the shadow record makes the next wait see only a new alert, not this one again.
        ShadowAlertDialog.reset();
        // After a failure alert the form must be enabled again, so the user can retry.
        assertTrue(submit().isEnabled());
    }

    /**
     * MainActivity opens with the given flag, on a device account whose token its first request
     * (the push registration) sends: the server takes it, and no silent sign-in replaced it. The
     * user's own stack holds the user's id, which the cards sent carry.
     */
    private void assertSignedIn(String email, String flag) {
        // MainActivity is started with startActivity, not for a result, unlike the Facebook login.
        assertTrue(TestHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        if (flag != null) {
            assertTrue(next.getBooleanExtra(flag, false));
        }
        Account account = UserPreferences.getInstance(activity).getAccount();
        assertEquals(email, account.name);
        // The token is read before MainActivity is built, so the comparison after its first
        // request shows whether the token was replaced.
        String token = AccountManager.get(activity).getPassword(account);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(TestHost.await(() -> server.registrationId(email) != null));
        assertEquals(token, AccountManager.get(activity).getPassword(account));
        // The BLID stored on the device must equal the BLID of the user's own stack in the new
        // MainActivity.
        assertEquals(UserPreferences.getInstance(activity).getUserData(UserPreferences.USER_DATA_BLID),
                main.getConversationLookup().findMyStack().getBLID());
    }
}
