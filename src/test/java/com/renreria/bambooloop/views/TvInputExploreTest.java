package com.renreria.bambooloop.views;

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

@RunWith(RobolectricTestRunner.class)
public class TvInputExploreTest {
    private LoopServer server;
    @Before public void setUp() throws Exception { server = TestHost.start(); }
    @After public void tearDown() { server.stop(); }
    SignUpActivity activity;
    View submit() { return activity.getWindow().getDecorView().findViewWithTag(activity.getString(R.string.tag_submit_button)); }
    String st(TextInputView v) {
        android.graphics.drawable.Drawable d = v.getCompoundDrawables()[2];
        return "'" + v.getText() + "' icon=" + (d == null ? null : d == v.getIconOK() ? "OK" : d == v.getIconClose() ? "CLOSE" : d == v.getIconSpinner() ? "SPIN" : d) + " en=" + v.isEnabled() + " focus=" + v.hasFocus() + " color=" + Integer.toHexString(v.getCurrentTextColor()) + " valid=" + v.stateIsValid() + " type=" + v.getInputType() + " size=" + v.getWidth() + "x" + v.getHeight();
    }
    void type(TextInputView v, String s) {
        for (char c : s.toCharArray()) {
            KeyEvent[] evs = android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{c});
            for (KeyEvent e : evs) v.dispatchKeyEvent(e);
        }
    }
    @Test public void explore() {
        activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TestHost.pump(200);
        activity.findViewById(R.id.email_sign_up_button).performClick();
        TestHost.pump(300);
        submit().performClick();
        TestHost.pump(300);
        TextInputView email = (TextInputView) activity.findViewById(R.id.sign_up_with_email_email);
        System.out.println("TVI start " + st(email));
        email.requestFocus();
        TestHost.pump(50);
        System.out.println("TVI focus " + st(email));
        type(email, "ann");
        System.out.println("TVI typed " + st(email));
        android.graphics.Rect b = email.getCompoundDrawables()[2].copyBounds();
        int x = email.getWidth() - email.getPaddingRight() - b.width() / 2, y = email.getHeight() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        email.dispatchTouchEvent(MotionEvent.obtain(t, t, 0, x, y, 0));
        email.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, 1, x, y, 0));
        TestHost.pump(50);
        System.out.println("TVI tapped icon " + st(email));
        type(email, "ann@");
        email.clearFocus();
        TestHost.pump(500);
        System.out.println("TVI invalid " + st(email));
        email.requestFocus();
        TestHost.pump(50);
        System.out.println("TVI refocus " + st(email));
        type(email, "example.com");
        System.out.println("TVI typed " + st(email));
        email.clearFocus();
        System.out.println("TVI cleared " + st(email));
        TestHost.pump(30);
        System.out.println("TVI cleared+30 " + st(email));
        TestHost.await(email::isEnabled);
        System.out.println("TVI valid " + st(email));
    }
}
