/*
 * Drives the sign-up screen's e-mail field with real key and touch events under Robolectric,
 * against a LoopServer that is started before each test and stopped after it. The test reaches the
 * form, then types, taps, and moves focus, and between steps it lets TestHost pump or await the
 * result. The helpers icon, type and tapIcon supply the events and read the field's end-side
 * drawable, which holds the clear, spinner and OK icons.
 */
package com.renreria.bambooloop.views;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.renreria.bambooloop.R;
import com.renreria.bambooloop.TestHost;
import com.renreria.bambooloop.signup.SignUpActivity;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The sign-up form's e-mail input as the sign-up screen shows it, typed into key by key. */
@RunWith(RobolectricTestRunner.class)
public class TextInputViewTest {

    /**
     * Each test gets its own server, so no state carries over between tests.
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

    /**
     * Typed keys show a clear icon that empties the field; a wrong address leaves the field
     * showing the error in its error colour and gives the typed text back on focus; a right one
     * shows the spinner while the server checks it, then the OK icon.
     */
    @Test
    public void emailInputShowsItsStatesAsItIsTyped() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TestHost.pump(200);
        activity.findViewById(R.id.email_sign_up_button).performClick();
        TestHost.pump(300);
        // Reaching the form takes two clicks: first the sign-up button, then the view tagged as
        // the submit button. A pump follows each click so its screen change can finish.
        activity.getWindow().getDecorView().findViewWithTag(activity.getString(R.string.tag_submit_button)).performClick();
        TestHost.pump(300);
        TextInputView email = (TextInputView) activity.findViewById(R.id.sign_up_with_email_email);
        // The colour is read before any input, so later asserts can tell the error colour apart
        // from the normal one.
        int normalColour = email.getCurrentTextColor();

        email.requestFocus();
        assertNull(icon(email));
        type(email, "ann");
        assertEquals("ann", email.getText().toString());
        assertSame(email.getIconClose(), icon(email));
        tapIcon(email);
        assertEquals("", email.getText().toString());
        assertNull(icon(email));

        type(email, "ann@");
        email.clearFocus();
        assertTrue(TestHost.await(() -> email.getText().toString().equals(activity.getString(R.string.sign_up_with_email_error_invalid_email))));
        assertNotEquals(normalColour, email.getCurrentTextColor());
        assertNull(icon(email));
        assertFalse(email.stateIsValid());

        email.requestFocus();
        assertEquals("ann@", email.getText().toString());
        assertEquals(normalColour, email.getCurrentTextColor());
        type(email, "example.com");
        // The server holds its answer to the address check while the field is looked at.
        synchronized (server) {
            email.clearFocus();
            // The spinner and the disabled state are checked while the lock is still held, because
            // releasing it lets the answer through and the field enables again.
            assertTrue(TestHost.await(() -> icon(email) == email.getIconSpinner() && !email.isEnabled()));
        }
        assertTrue(TestHost.await(email::isEnabled));
        assertSame(email.getIconOK(), icon(email));
        assertEquals("ann@example.com", email.getText().toString());
        assertTrue(email.stateIsValid());
    }

    private static Drawable icon(TextInputView input) {
        // Compound drawables come as left, top, right, bottom, so index 2 is the right-hand icon.
        return input.getCompoundDrawables()[2];
    }

    private static void type(TextInputView input, String text) {
        // The virtual keyboard map turns every character into its key events.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            input.dispatchKeyEvent(key);
        }
    }

    private static void tapIcon(TextInputView input) {
        Rect icon = icon(input).getBounds();
        // The tap lands on the icon's centre: with a width of 400, right padding of 16 and an icon
        // 48 wide, x is 400 - 16 - 24 = 360.
        int x = input.getWidth() - input.getPaddingRight() - icon.width() / 2;
        int y = input.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, which makes one tap.
        input.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
