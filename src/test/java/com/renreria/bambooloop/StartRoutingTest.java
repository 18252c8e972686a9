/*
 * Tests that the launcher opens the sign-up screen on a device without an account and MainActivity
 * once one exists. The flag is false on that route. MainActivity also starts without finishing
 * from an intent with no extras.
 */
package com.renreria.bambooloop;

import android.content.Intent;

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
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher routes to sign-up without an account and to the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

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
    public void launcherRoutesByAccount() {
        // No account exists yet on the fresh device set up in setUp.
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(SignUpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // TestHost.signUp returns only once the device account exists.
        TestHost.signUp("ann@example.com", "secret1", "Ann");
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so a missing extra fails the check just as a true one would.
        assertEquals(false, next.getBooleanExtra("lp_just_regged", true));

        // The main screen also starts from an intent that carries no extras at all.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(second, MainActivity.class)).setup().get();
        // Not finishing shows that MainActivity accepted an intent without extras.
        assertFalse(main.isFinishing());
    }
}
